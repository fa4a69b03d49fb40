/*
 * Persists the app's settings and small runtime state as key-value pairs in a single private
 * SharedPreferences file named "constant", shared by every accessor here. Each getter opens that
 * file and returns the stored value, or a fixed default when the key was never written. Each
 * setter writes one key and calls commit(), so the write finishes on the calling thread before the
 * method returns. Several setters then call notifyChange on a MangaDbManager URI so registered
 * ContentObservers can re-read the new value, and setGender also starts MangaService. A few
 * accessors add logic: array setters ignore empty input, getInvitationCount fills itself in on
 * first read, and the counters are capped or routed through a notifying setter.
 */
package com.norlerel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norlerel.service.MangaService;
import com.norlerel.utils.db.MangaDbManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no fields or instance state; all state lives in the preferences file. Every key is
 * repeated as a string literal in both its getter and its setter, so renaming one without the
 * other makes them read and write different entries.
 */
public class ConstantPrefs {
	/** 广告平台 rang 列表，空数组不保存 */
	public static void setRangAdFacebook(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("rang_ad_facebook", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Returns the stored "rang_ad_du" set, or a new empty HashSet when the key is absent. A fresh
	 * default is built on every call, so changing that default never affects stored data.
	 */
	public static Set<String> getRangAdDu(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getStringSet("rang_ad_du", new HashSet<>()); }
	/**
	 * A null or zero-length array is ignored, so an earlier stored set stays in place and cannot
	 * be cleared through this method. Duplicates collapse and order is lost: {"x","y","x"} is
	 * stored as a set of two.
	 */
	public static void setRangAdDu(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("rang_ad_du", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Same lookup pattern as getRangAdDu, for the "rang_ad_mobvista" key; an empty set means
	 * nothing was ever stored.
	 */
	public static Set<String> getRangAdMobvista(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getStringSet("rang_ad_mobvista", new HashSet<>()); }
	/**
	 * Writes only when the array has at least one element, the same as the other rang setters; the
	 * array order is not kept.
	 */
	public static void setRangAdMobvista(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("rang_ad_mobvista", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Stores under "rang_ad_mopub". No getter for this key appears in this class, so it can only
	 * be read by key elsewhere.
	 */
	public static void setRangAdMopub(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("rang_ad_mopub", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/** 阅读页底部广告平台 rang 列表，空数组不保存 */
	public static void setReaderBottomRangAdFacebook(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("reader_bottom_rang_ad_facebook", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Same null/empty guard as the other rang setters, but under the reader_bottom_ prefix, so
	 * these lists are kept apart from the general "rang_ad_du" entry.
	 */
	public static void setReaderBottomRangAdDu(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("reader_bottom_rang_ad_du", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Returns a new empty HashSet when "reader_bottom_rang_ad_mobvista" was never written.
	 */
	public static Set<String> getReaderBottomRangAdMobvista(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getStringSet("reader_bottom_rang_ad_mobvista", new HashSet<>()); }
	/**
	 * Skips null or empty arrays, so the last non-empty list written stays stored.
	 */
	public static void setReaderBottomRangAdMobvista(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("reader_bottom_rang_ad_mobvista", new HashSet<>(Arrays.asList(rang))).commit(); } }
	/**
	 * Writes the "reader_bottom_rang_ad_mopub" set; the HashSet removes duplicate entries before
	 * saving.
	 */
	public static void setReaderBottomRangAdMopub(Context context, String[] rang) { if (rang != null && rang.length != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putStringSet("reader_bottom_rang_ad_mopub", new HashSet<>(Arrays.asList(rang))).commit(); } }
	
	/** 收藏 random timestamp */
	public static void setFavRandomTimestamp(Context context, String timestamp) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("fav_random_timestamp", timestamp).commit(); }
	/**
	 * The default is the string "0", not an empty string, so callers that parse it as a number get
	 * zero instead of a parse failure before the first save.
	 */
	public static String getFavRandomTimestamp(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("fav_random_timestamp", "0"); }
	
	/** 榜单是否更新 */
	public static void setRankUpdate(Context context, boolean isUpdate) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_rank_update", isUpdate).commit(); }
	/**
	 * Defaults to false until setRankUpdate(true) has been committed.
	 */
	public static boolean getRankUpdate(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_rank_update", false); }
	
	/** 源更新 */
	public static void setSourceUpdate(Context context, boolean has) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("source_update", has).commit(); }
	/**
	 * Reads the flag written by setSourceUpdate; false when never set.
	 */
	public static boolean getSourceUpdate(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("source_update", false); }
	
	/** 是否上传了 media */
	public static void setUploadedMedia(Context context, boolean is) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_uploaded_media", is).commit(); }
	/**
	 * Returns false until setUploadedMedia(true) has been called, so a fresh install reports
	 * nothing uploaded.
	 */
	public static boolean getUploadedMedia(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_uploaded_media", false); }
	/** 取源 是否审核状态 */
	public static void setSourceReview(Context context, boolean is) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("source_review", is).commit(); }
	/**
	 * Defaults to false when setSourceReview has never run.
	 */
	public static boolean getSourceReview(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("source_review", false); }
	/** 源的版本号 */
	public static void setSourceVersion(Context context, int version) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("source_version", version).commit(); }
	/**
	 * Returns 0 when no version has been stored. Callers comparing it with an incoming version
	 * therefore see any positive number as newer.
	 */
	public static int getSourceVersion(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("source_version", 0); }
	/** Invitation是否显示 */
	public static void setInvitationShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("invitation_show", show).commit(); context.getContentResolver().notifyChange(MangaDbManager.invitationUri, null); }
	/**
	 * Defaults to false. The matching setter also fires a change on MangaDbManager.invitationUri after
	 * the commit, so observers that re-read this value get the new one.
	 */
	public static boolean getInvitationShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("invitation_show", false); }
	/** Invitation链接 */
	public static void setInvitationUrl(Context context, String url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("invitation_url", url).commit(); }
	/**
	 * Returns the empty string, not null, when no URL was stored.
	 */
	public static String getInvitationUrl(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("invitation_url", ""); }
	/** Invitation 用户是否已经关闭了 */
	public static void setInvitationClosed(Context context, boolean closed) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("invitation_closed", closed).commit(); context.getContentResolver().notifyChange(MangaDbManager.invitationUri, null); }
	/**
	 * Shares the MangaDbManager.invitationUri notification with setInvitationShow. Observers of that one
	 * URI cannot tell which of the two flags changed and should re-read both.
	 */
	public static boolean getInvitationClosed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("invitation_closed", false); }
	/** Invitation 显示什么样的数值，未设置时随机生成 200~499 并保存 */
	public static void setInvitationCount(Context context, int count) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("invitation_count", count).commit(); }
	/**
	 * Lazily creates the count. Math.random() gives [0,1), times 300 truncates to 0..299, plus 200
	 * gives 200..499 (e.g. 0.5 gives 150 + 200 = 350). That value is saved at once, so later calls
	 * return the same number. Because 0 doubles as the "unset" marker, calling
	 * setInvitationCount(context, 0) makes the next read draw a new random value.
	 */
	public static int getInvitationCount(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); int num = prefs.getInt("invitation_count", 0); if (num == 0) { num = (int) (Math.random() * 300.0) + 200; setInvitationCount(context, num); } return num; }
	/** FeaturedPart1 popular book count */
	public static void setFeaturedPart1PopularBookcount(Context context, int count) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("featured_part_1_popular_bookcount", count).commit(); }
	/**
	 * Returns 0 when the featured popular book count was never saved.
	 */
	public static int getFeaturedPart1PopularBookcount(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("featured_part_1_popular_bookcount", 0); }
	/** FeaturedPart1 popular cover */
	public static void setFeaturedPart1PopularCover(Context context, String url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("featured_part_1_popular_cover", url).commit(); }
	/**
	 * The empty-string default lets callers test "no cover yet" with isEmpty() instead of a null
	 * check.
	 */
	public static String getFeaturedPart1PopularCover(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("featured_part_1_popular_cover", ""); }
	/** LatestBanner more cover */
	public static void setLatestBannerMoreCover(Context context, String url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("latest_banner_more_cover", url).commit(); }
	/**
	 * Defaults to the empty string when no cover URL is stored.
	 */
	public static String getLatestBannerMoreCover(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("latest_banner_more_cover", ""); }
	/** LatestBanner more count */
	public static void setLatestBannerMoreCount(Context context, int url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("latest_banner_more_count", url).commit(); }
	/**
	 * Returns 0 until setLatestBannerMoreCount has stored a value.
	 */
	public static int getLatestBannerMoreCount(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("latest_banner_more_count", 0); }
	/** saq only show once */
	public static void markSaqShowed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_saq_showed", true).commit(); }
	/**
	 * Pairs with markSaqShowed, which only ever writes true. No method here sets it back to false,
	 * so once marked it stays true until the app data is cleared.
	 */
	public static boolean getSaqShowed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_saq_showed", false); }
	/** 广告是否显示 */
	public static void setReaderAdBottomShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_ad_bottom_show", show).commit(); }
	/**
	 * Defaults to false, so the placement stays off until a setter turns it on.
	 */
	public static boolean getReaderAdBottomShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("reader_ad_bottom_show", false); }
	/**
	 * Stores "reader_ad_plaque_show"; no getter for this key appears in this class.
	 */
	public static void setReaderAdPlaqueShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_ad_plaque_show", show).commit(); }
	/** 阅读器退出时的广告 */
	public static void setReaderExitAdShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_exit_ad_show", show).commit(); }
	/**
	 * Defaults to false until setReaderExitAdShow(true) is committed.
	 */
	public static boolean getReaderExitAdShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("reader_exit_ad_show", false); }
	/**
	 * Stores the long as given; no range check is applied.
	 */
	public static void setReaderExitAdTime(Context context, long time) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("reader_exit_ad_time", time).commit(); }
	/**
	 * Falls back to 240000 when "reader_exit_ad_time" has never been written, unlike the other
	 * long getters here, which default to 0.
	 */
	public static long getReaderExitAdTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("reader_exit_ad_time", 240000); }
	/** 广告是否显示 */
	public static void setAdHotShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("ad_hot_show", show).commit(); }
	/**
	 * Returns false until setAdHotShow(true) is committed.
	 */
	public static boolean getAdHotShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("ad_hot_show", false); }
	/** 广告是否显示 */
	public static void setAdRecommendShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("ad_recommend_show", show).commit(); }
	/**
	 * Defaults to false when "ad_recommend_show" is absent.
	 */
	public static boolean getAdRecommendShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("ad_recommend_show", false); }
	/** 广告是否显示 */
	public static void setAdDetailShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("ad_detail_show", show).commit(); }
	/**
	 * Defaults to false until setAdDetailShow(true) is committed.
	 */
	public static boolean getAdDetailShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("ad_detail_show", false); }
	/** 搜索结果底部广告 */
	public static void setSearchResultBottom(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("search_result_bottom", show).commit(); }
	/** 分类详情底部是否显示广告 */
	public static void setCategoryDetailBottomShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("category_detail_bottom_show", show).commit(); }
	/**
	 * Returns false unless setCategoryDetailBottomShow(true) was stored.
	 */
	public static boolean getCategoryDetailBottomShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("category_detail_bottom_show", false); }
	/** 阅读页底部广告 */
	public static void setReaderBottomBannerShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_bottom_banner_show", show).commit(); }
	/**
	 * Defaults to false. This flag is separate from the "closed" flag read by
	 * getReaderBottomBannerAdClosed; the two are stored and read on their own.
	 */
	public static boolean getReaderBottomBannerShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("reader_bottom_banner_show", false); }
	/** 插页（阅读页广告） */
	public static void setReaderFullScreenShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_full_screen_show", show).commit(); }
	/** 收藏页随机广告 */
	public static void setFavouriteRandomShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("FAVOURITE_RANDOM_SHOW", show).commit(); }
	/** featured banner 广告 */
	public static void setAdFeaturedBannerShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("ad_featured_banner_show", show).commit(); }
	/**
	 * Defaults to false, so this placement is off until a setter turns it on.
	 */
	public static boolean getAdFeaturedBannerShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("ad_featured_banner_show", false); }
	/** featured视频广告是否显示 */
	public static void setFeaturedVideoShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("featured_video_show", show).commit(); }
	/**
	 * Returns false until setFeaturedVideoShow(true) has been committed.
	 */
	public static boolean getFeaturedVideoShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("featured_video_show", false); }
	/** 分类详情是否有弹框广告 */
	public static void setCategoryDetailPopShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("category_detail_pop_show", show).commit(); }
	/** 点击下载是否有弹框广告 */
	public static void setDownloadClickPopShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("download_click_pop_show", show).commit(); }
	/** 阅读的漫画的章节数，最多记到 3 */
	public static void incrementChapterReadCount(Context context) { int old = getChapterReadCount(context); if (old < 3) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("chapter_read_count", ++old).commit(); } }
	/**
	 * Starts at 0. incrementChapterReadCount stops writing once the value reaches 3: at 2 it
	 * writes 3, and at 3 it returns without writing. Setting the key any other way is not possible
	 * from this class, so the value stays within 0..3. The read and the write are separate steps,
	 * so two threads incrementing at once can both read the same old value.
	 */
	public static int getChapterReadCount(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("chapter_read_count", 0); }
	/** saq 的地址 */
	public static void setSaqUrl(Context context, String url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("saq_url", url).commit(); }
	/**
	 * Returns the empty string when no address has been saved.
	 */
	public static String getSaqUrl(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("saq_url", ""); }
	/** can show saq */
	public static void setCanShowSaq(Context context, boolean can) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("can_show_saq", can).commit(); }
	/**
	 * Defaults to false; kept apart from getSaqShowed, so "allowed" and "already shown" are two
	 * separate flags.
	 */
	public static boolean getCanShowSaq(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("can_show_saq", false); }
	/** mediaCodeLog 是否打日志 */
	public static void setMediaCodeLog(Context context, boolean can) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("mediaCodeLog", can).commit(); }
	/**
	 * Defaults to false until setMediaCodeLog(true) is stored.
	 */
	public static boolean getMediaCodeLog(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("mediaCodeLog", false); }
	/** notification */
	public static void setNotification(Context context, boolean can) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("notification", can).commit(); }
	/**
	 * Unlike most flags here this one defaults to true, so notifications count as enabled until
	 * setNotification(false) is committed.
	 */
	public static boolean getNotification(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("notification", true); }
	/** 上次唤回通知的时间 */
	public static void recordRecallNotifyTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("recall_notify_time", System.currentTimeMillis()).commit(); }
	/**
	 * The stored value comes from System.currentTimeMillis() at the time recordRecallNotifyTime
	 * ran. The default 0 means "never recorded", so now minus this value is the whole epoch offset
	 * and exceeds any threshold on the first check.
	 */
	public static long getRecallNotifyTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("recall_notify_time", 0); }
	/** 最近一次打开 app 的时间 */
	public static void recordLastOpenAppTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("last_open_app_time", System.currentTimeMillis()).commit(); }
	/**
	 * 0 until recordLastOpenAppTime has run once. Elapsed-time checks made before then see a huge
	 * gap.
	 */
	public static long getLastOpenAppTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("last_open_app_time", 0); }
	/** 安装 App 时间 */
	public static void recordInstallTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("install_time", System.currentTimeMillis()).commit(); }
	/**
	 * Returns 0 unless recordInstallTime has been called. Each call overwrites the value with the
	 * current time, so calling it again moves the install time forward.
	 */
	public static long getInstallTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("install_time", 0); }
	/** featured_part_1 timestamp */
	public static void setFeaturedPart1Timestamp(Context context, String url) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("featured_part_1_timestamp", url).commit(); }
	/** Returns "0" until setFeaturedPart1Timestamp has stored a value. */
	public static String getFeaturedPart1Timestamp(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("featured_part_1_timestamp", "0"); }
	/** 下载的 App 名称  */
	public static void setDownloadApkName(Context context, String apkName) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("downloadAPKName", apkName).commit(); }
	/**
	 * Defaults to the empty string when no name has been stored.
	 */
	public static String getDownloadApkName(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("downloadAPKName", ""); }
	/** jpush 是否初始化 */
	public static boolean getJpushInit(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("jpushInit", false); }
	/**
	 * Stores the flag that getJpushInit reads; getJpushInit returns false before any call.
	 */
	public static void setJpushInit(Context context, boolean init) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("jpushInit", init).commit(); }
	/** 保存本机时间与服务器的差值 */
	public static void setServerDiffTime(Context context, long time) { if (time != 0) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("server_diff_time", time - System.currentTimeMillis()).commit(); } }
	/**
	 * Returns the stored offset, or 0 when setServerDiffTime never saved one, so that adding it to
	 * local time leaves local time unchanged. The setter stores its argument minus the local
	 * millis at the moment of the call: an argument of 1,000,500 with a local clock of 1,000,000
	 * stores 500. An argument of exactly 0 is ignored and the previous offset is kept.
	 */
	public static long getServerDiffTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); long diff = prefs.getLong("server_diff_time", 0); Logger.d("Prefs", "getPrefsServerDiffTime diff = " + diff); return diff; }
	/** 是否是首次启动 */
	public static boolean getIsFirst(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("isFirst", true); }
	/**
	 * getIsFirst defaults to true, so a fresh install counts as a first launch until this setter
	 * stores false.
	 */
	public static void setIsFirst(Context context, boolean isFirst) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("isFirst", isFirst).commit(); }
	/** 首次选择性别 */
	public static boolean getHasChooseGender(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("has_choose_gender", false); }
	/**
	 * Only ever writes true. getHasChooseGender returns false before the first call and true after
	 * it, with no reset path in this class.
	 */
	public static void markGenderChosen(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("has_choose_gender", true).commit(); }
	/** 获取性别 */
	public static int getGender(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("gender", 3); }
	/**
	 * Commits the int, then notifies MangaDbManager.changeGenderUri, then starts MangaService with the
	 * extra "flag" set to 1. The commit comes first so that observers and the service read the new
	 * gender and not the old one. getGender returns 3 when nothing has been stored.
	 */
	public static void setGender(Context context, int gender) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("gender", gender).commit(); context.getContentResolver().notifyChange(MangaDbManager.changeGenderUri, null); context.startService(new Intent(context, MangaService.class).putExtra("flag", 1)); }
	/** 阅读页横屏 */
	public static boolean getReadLandscape(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("read_landscape", false); }
	/**
	 * Read by getReadLandscape, which returns false until this stores true.
	 */
	public static void setReadLandscape(Context context, boolean read_landscape) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("read_landscape", read_landscape).commit(); }
	/** Guide横屏 */
	public static boolean getGuideReaderLandscape(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("guide_reader_landscape", false); }
	/**
	 * A one-way mark: it writes true, and getGuideReaderLandscape returns false only before the
	 * first call.
	 */
	public static void markGuideReaderLandscape(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("guide_reader_landscape", true).commit(); }
	/** Guide竖向 */
	public static boolean getGuideReaderVertical(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("guide_reader_vertical", false); }
	/**
	 * Like the other guide marks, this can only set the flag to true; no method here clears it.
	 */
	public static void markGuideReaderVertical(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("guide_reader_vertical", true).commit(); }
	/** Guide 横向 */
	public static boolean getGuideReaderHorizontal(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("guide_reader_horizontal", false); }
	/**
	 * Once this has run, getGuideReaderHorizontal returns true for the life of the stored data.
	 */
	public static void markGuideReaderHorizontal(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("guide_reader_horizontal", true).commit(); }
	/** Guide RTL 横向 */
	public static boolean getGuideReaderRtlHorizontal(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("guide_reader_rtl_horizontal", false); }
	/**
	 * Kept separate from the plain horizontal mark, so each guide is tracked on its own.
	 */
	public static void markGuideReaderRtlHorizontal(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("guide_reader_rtl_horizontal", true).commit(); }
	/** 阅读模式 */
	public static int getReadMode(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("read_mode", 1); }
	/**
	 * getReadMode returns 1 when no mode was stored. Values are stored as given, without
	 * validation.
	 */
	public static void setReadMode(Context context, int readMode) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("read_mode", readMode).commit(); }
	/** 源 id */
	public static void setSourceId(Context context, int sourceId) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("sourceId", sourceId).commit(); }
	/**
	 * Returns -1 when no source has been stored, a value no real id would use if ids are
	 * non-negative. Callers check for -1 to detect "unset".
	 */
	public static int getSourceId(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("sourceId", -1); }
	/** token */
	public static void setToken(Context context, String token) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("token", token).commit(); context.getContentResolver().notifyChange(MangaDbManager.accountChangeUri, null); }
	/**
	 * Defaults to the empty string. setToken notifies MangaDbManager.accountChangeUri after committing,
	 * so account observers can re-read the token.
	 */
	public static String getToken(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("token", ""); }
	/** 用户名 */
	public static void setUsername(Context context, String username) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("username", username).commit(); }
	/**
	 * Returns the empty string when unset; setUsername sends no change notification, unlike
	 * setToken.
	 */
	public static String getUsername(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("username", ""); }
	/** 头象 */
	public static void setUserAvatar(Context context, String userAvatar) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("userAvatar", userAvatar).commit(); }
	/**
	 * Defaults to the empty string when no avatar value has been stored.
	 */
	public static String getUserAvatar(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("userAvatar", ""); }
	/** 用户邮箱 */
	public static void setUserEmail(Context context, String userEmail) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("userEmail", userEmail).commit(); }
	/**
	 * Returns the empty string when no email has been stored.
	 */
	public static String getUserEmail(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("userEmail", ""); }
	/** 用户性别 */
	public static void setUserGender(Context context, String gender) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("userGender", gender).commit(); }
	/**
	 * This string value is stored apart from the int "gender" key used by getGender and setGender;
	 * the two are never kept in step here.
	 */
	public static String getUserGender(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("userGender", ""); }
	/** 用户 goods 数 */
	public static void setUserGoods(Context context, float userGoods) {
		// Stored as a float, so fractional values survive but large whole numbers can lose
		// precision.
		SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putFloat("userGoods", userGoods).commit();
		// Runs after the commit so account observers that re-read the value see the new total.
		context.getContentResolver().notifyChange(MangaDbManager.accountChangeUri, null);
	}
	/**
	 * Returns 0f when the balance has never been stored.
	 */
	public static float getUserGoods(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getFloat("userGoods", 0f); }
	/**
	 * Stores "userGiftGoods" without notifying accountChangeUri, so observers are not told when
	 * only this value changes.
	 */
	public static void setUserGiftGoods(Context context, float userGiftGoods) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putFloat("userGiftGoods", userGiftGoods).commit(); }
	
	/** 源名称 */
	public static void setSourceName(Context context, String sourceName) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("sourceName", sourceName).commit(); }
	/**
	 * Defaults to the empty string when no source name was saved.
	 */
	public static String getSourceName(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("sourceName", ""); }
	/** 源国家 */
	public static void setSourceCountry(Context context, String sourceCountry) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("sourceCountry", sourceCountry).commit(); }
	/**
	 * Stores the int under "featured_type"; getFeaturedType returns 0 when unset.
	 */
	public static void setFeaturedType(Context context, int type) { Logger.d("Prefs", "setFeaturedType type = " + type); SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("featured_type", type).commit(); }
	/**
	 * Returns the empty string when setSourceCountry has never run.
	 */
	public static String getSourceCountry(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("sourceCountry", ""); }
	/**
	 * Defaults to 0 when no featured type has been stored.
	 */
	public static int getFeaturedType(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("featured_type", 0); }
	
	/** 阅读器广告是否关闭 */
	public static void setReaderGiftAdClosed(Context context, boolean isClosed) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_reader_gift_ad_closed", isClosed).commit(); }
	/**
	 * This closed flag is separate from "reader_bottom_banner_show"; callers combine the two
	 * themselves.
	 */
	public static void setReaderBottomBannerAdClosed(Context context, boolean isClosed) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_reader_bottom_banner_ad_closed", isClosed).commit(); }
	/**
	 * Returns false until setReaderBottomBannerAdClosed(true) has been committed.
	 */
	public static boolean getReaderBottomBannerAdClosed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_reader_bottom_banner_ad_closed", false); }
	/** 新消息提醒 */
	public static void setNewMsg(Context context, boolean newMsg) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("new_msg", newMsg).commit(); context.getContentResolver().notifyChange(MangaDbManager.msgUri, null); }
	/**
	 * Defaults to false. setNewMsg fires MangaDbManager.msgUri after its commit so message badges can
	 * refresh.
	 */
	public static boolean getNewMsg(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("new_msg", false); }
	/** 版权提示是否显示 */
	public static void setCopyRightShow(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("copy_right_show", show).commit(); }
	public static boolean getCopyRightShow(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("copy_right_show", true); }
	/** 回复数 */
	public static void incrementReplyCount(Context context) { int replyCount = getReplyCount(context); replyCount++; setReplyCount(context, replyCount); }
	/**
	 * Every write, including those from incrementReplyCount, notifies MangaDbManager.replyUri after the
	 * commit.
	 */
	public static void setReplyCount(Context context, int count) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("reply_count", count).commit(); context.getContentResolver().notifyChange(MangaDbManager.replyUri, null); }
	/**
	 * Returns 0 when unset. incrementReplyCount reads this value and writes value + 1 through
	 * setReplyCount, so 4 becomes 5 and observers are notified. Concurrent increments can lose a
	 * step because the read and the write are separate.
	 */
	public static int getReplyCount(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("reply_count", 0); }
	/** referrer */
	public static void setReferrer(Context context, String referrer) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("referrer", referrer).commit(); }
	/**
	 * Returns the empty string when no referrer was stored.
	 */
	public static String getReferrer(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("referrer", ""); }
	/** splash link content */
	public static void setSplashLinkContent(Context context, String linkContent) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("splash_link_content", linkContent).commit(); }
	/**
	 * Defaults to the empty string when no link content was saved.
	 */
	public static String getSplashLinkContent(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("splash_link_content", ""); }
	/** splash 的跳转类型 */
	public static void setSplashActionType(Context context, int actionType) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putInt("splash_action_type", actionType).commit(); }
	/**
	 * Returns -1 when no action type is stored, so callers can tell "none" apart from type 0.
	 */
	public static int getSplashActionType(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getInt("splash_action_type", -1); }
	/** splash 的跳转值 */
	public static void setSplashActionVal(Context context, String actionVal) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("splash_action_val", actionVal).commit(); }
	/**
	 * Returns the empty string when setSplashActionVal has not run.
	 */
	public static String getSplashActionVal(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("splash_action_val", ""); }
	/** 上次漫画评论的时间 */
	public static void recordLastMangaCommentTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("last_manga_comment_time", System.currentTimeMillis()).commit(); }
	/**
	 * 0 until recordLastMangaCommentTime has stored the current millis. Checks of how long since
	 * the last comment then pass on the first comment.
	 */
	public static long getLastMangaCommentTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("last_manga_comment_time", 0); }
	/** 上次章节评论的时间 */
	public static void recordLastChapterCommentTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putLong("last_chapter_comment_time", System.currentTimeMillis()).commit(); }
	/**
	 * Kept apart from the manga comment time, so each has its own timing; the default 0 means
	 * never recorded.
	 */
	public static long getLastChapterCommentTime(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getLong("last_chapter_comment_time", 0); }
	/** 是否第一次阅读 */
	public static void setFirstRead(Context context, boolean firstRead) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("first_read", firstRead).commit(); }
	/**
	 * Defaults to true, so the first reading session counts as first until setFirstRead(false) is
	 * committed.
	 */
	public static boolean getFirstRead(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("first_read", true); }
	/** 阅读页随机推荐时间戳 */
	public static void setReaderRecommendTimestamp(Context context, String timestamp) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("reader_recommend_timestamp", timestamp).commit(); }
	/**
	 * Like getFavRandomTimestamp, this defaults to the string "0", so numeric parsing works before
	 * anything is stored.
	 */
	public static String getReaderRecommendTimestamp(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("reader_recommend_timestamp", "0"); }
	/** firebase check3 日志的日期 (yyyy-MM-dd)，未记录时为 "" */
	public static String getFirebaseLogDate(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getString("firebase_log_date", ""); }
	public static void setFirebaseLogDate(Context context, String date) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("firebase_log_date", date).commit(); }
	/** 今天是否已提示过新版本 */
	public static boolean isCheckNewVersionToday(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return today().equals(prefs.getString("check_new_version_date", "")); }
	public static void setCheckNewVersionDate(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("check_new_version_date", today()).commit(); }
	/** 阅读页插屏广告今天是否已加载 */
	public static boolean isReaderInterstitialDateToday(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return today().equals(prefs.getString("reader_interstitial_date", "")); }
	public static void saveReaderInterstitialDate(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putString("reader_interstitial_date", today()).commit(); }
	/** 每天第一次打开时允许阅读页插屏 */
	public static void setReaderInterstitial(Context context, boolean show) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("reader_interstitial", show).commit(); }
	/** 阅读页底部广告是否已加载过 */
	public static boolean isReaderBottomAdShowed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_reader_bottom_ad_showed", false); }
	public static void markReaderBottomAdShowed(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_reader_bottom_ad_showed", true).commit(); }
	/** 详情页 saq 弹框只弹一次；与书架的 "is_saq_showed" 分开 */
	public static boolean isSaqDialogShown(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); return prefs.getBoolean("is_saq_dialog_shown", false); }
	public static void setSaqDialogShown(Context context) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("is_saq_dialog_shown", true).commit(); }
	/** csc 开关 (init 接口) */
	public static void setCsc(Context context, boolean csc) { SharedPreferences prefs = context.getSharedPreferences("constant", Context.MODE_PRIVATE); prefs.edit().putBoolean("csc", csc).commit(); }
	/** Local calendar date as yyyy-MM-dd, for the once-a-day flags above. */
	private static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }
}
