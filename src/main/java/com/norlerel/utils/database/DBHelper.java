/*
 * Wraps two greenDAO stores behind one shared object. The DaoSession store holds history,
 * favorites, the byte cache, search history, sources, tags, hot searches, issues, manga flags and
 * auto-pay settings. The MangaDaoSession store holds the Manga, Chapter and ChapterDetail rows
 * that the download-task methods track through integer state codes. getInstance builds the single
 * instance, which opens both sessions and pulls every DAO once, so each method works on those
 * cached DAOs. Every public method on the MangaDaoSession store locks on offlineDaoSession, which
 * runs them one at a time; history and favorite writes also notify ContentResolver observers.
 */
package com.norlerel.utils.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norlerel.db.AutoPay;
import com.norlerel.db.AutoPayDao;
import com.norlerel.db.CacheDao;
import com.norlerel.db.CacheRecord;
import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDao;
import com.norlerel.db.ChapterDetail;
import com.norlerel.db.ChapterDetailDao;
import com.norlerel.db.DaoMaster;
import com.norlerel.db.DaoSession;
import com.norlerel.db.DatabaseOpenHelper;
import com.norlerel.db.Favorite;
import com.norlerel.db.FavoriteDao;
import com.norlerel.db.History;
import com.norlerel.db.HistoryDao;
import com.norlerel.db.HotSearch;
import com.norlerel.db.HotSearchDao;
import com.norlerel.db.Hots;
import com.norlerel.db.HotsDao;
import com.norlerel.db.Issue;
import com.norlerel.db.IssueDao;
import com.norlerel.db.Latest;
import com.norlerel.db.LatestDao;
import com.norlerel.db.Manga;
import com.norlerel.db.MangaDaoMaster;
import com.norlerel.db.MangaDaoSession;
import com.norlerel.db.MangaDetailBaseDao;
import com.norlerel.db.MangaFlag;
import com.norlerel.db.MangaFlagDao;
import com.norlerel.db.SearchHistory;
import com.norlerel.db.SearchHistoryDao;
import com.norlerel.db.Source;
import com.norlerel.db.SourceDao;
import com.norlerel.db.Tags;
import com.norlerel.db.TagsDao;
import com.norlerel.model.acoount.ModelMangaAutoPay;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.model.reader.ModelChapterUrl;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class DBHelper {
    /**
     * volatile so the unsynchronized first check in getInstance cannot see a reference to a
     * DBHelper whose constructor has not finished on another thread.
     */
    private static volatile DBHelper instance = null;
    /**
     * favoriteUri and historyUri are the only URIs this class calls notifyChange on, after
     * favorite and history writes. The other public URIs are only declared here.
     */
    public static final Uri favoriteUri = Uri
            .parse("content://com.norlerel.provide/favorite");
    public static final Uri historyUri = Uri
            .parse("content://com.norlerel.provide/history");
    public static final Uri sourceUri = Uri
            .parse("content://com.norlerel.provide/source");
    public static final Uri invitationUri = Uri
            .parse("content://com.norlerel.provide/invitation");
    public static final Uri changeGenderUri = Uri
            .parse("content://com.norlerel.provide/changeGender");
    public static final Uri msgUri = Uri
            .parse("content://com.norlerel.provide/msg");
    public static final Uri accountChangeUri = Uri
            .parse("content://com.norlerel.provide/accountChange");
    /**
     * Unlike the other URIs, this one uses a different authority, so an observer must register on
     * this exact Uri to receive its changes.
     */
    public static final Uri replyUri = Uri
            .parse("content://com.manga.comics.now.provide/reply");
    // ====================================== Offline =======================
    private DaoMaster mangaDaoMaster;
    /**
     * Filled lazily by getDaoMaster and getDaoSession from the database named "offline". The DAOs
     * listed just below come from this session.
     */
    private DaoSession mangaDaoSession;

    /**
     * All eight DAO fields are assigned once in the constructor and never reassigned, so they are
     * non-null for the life of the singleton.
     */
    private HotsDao hotsDao;
    private HistoryDao historyDao;
    private FavoriteDao favoriteDao;
    private LatestDao latestDao;
    private SearchHistoryDao searchHistoryDao;
    private TagsDao tagsDao;
    private SourceDao sourceDao;
    private CacheDao cacheDao;

    // ====================================== Manga =======================
    private MangaDaoMaster offlineDaoMaster;
    /**
     * Filled lazily by getMangaDaoMaster and getMangaDaoSession. Once the constructor has run it
     * is non-null and never replaced, which is why it can serve as the shared monitor for every
     * offline-store method.
     */
    private MangaDaoSession offlineDaoSession;

    /**
     * These three come from offlineDaoSession. mangaFlagDao, hotSearchDao, issueDao and autoPayDao
     * are declared next to them but are taken from the other session in the constructor, so they
     * do not share that lock.
     */
    private MangaDetailBaseDao mangaDetailBaseDao;
    private ChapterDao chapterDao;
    private ChapterDetailDao chapterDetailDao;

    private MangaFlagDao mangaFlagDao;
    private HotSearchDao hotSearchDao;
    private IssueDao issueDao;
    private AutoPayDao autoPayDao;

    /**
     * Always the application context, because the constructor stores
     * context.getApplicationContext(). The singleton can therefore hold it for its whole lifetime
     * without keeping an Activity alive; it feeds ConstantPrefs reads and ContentResolver
     * notifications.
     */
    private Context context;

    /**
     * Builds the DaoMaster on the first call and caches it. Later calls return the cached master
     * and ignore their context argument. Not synchronized, but it is reached only from the
     * constructor, which getInstance runs under the class lock.
     */
    private DaoMaster getDaoMaster(Context context) {
        Logger.d("DBHelper", "getDaoMaster");
        if (mangaDaoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "offline", null);
            mangaDaoMaster = new DaoMaster(helper.getReadableDatabase());
        }
        return mangaDaoMaster;
    }

    private DaoSession getDaoSession(Context context) {
        Logger.d("DBHelper", "getDaoSession");
        if (mangaDaoSession == null) {
            // getDaoMaster already returns the cached master when one exists, so this inner check
            // only saves a method call.
            if (mangaDaoMaster == null) {
                mangaDaoMaster = getDaoMaster(context);
            }
            mangaDaoSession = mangaDaoMaster.newSession();
        }
        return mangaDaoSession;
    }

    /**
     * Mirrors getDaoMaster for the second store. The context goes through a DatabaseOpenHelper
     * before MangaDaoMaster.OpenHelper receives it, and the database name passed is "d".
     */
    private MangaDaoMaster getMangaDaoMaster(Context context) {
        Logger.d("DBHelper", "getDaoMaster");
        if (offlineDaoMaster == null) {
            DatabaseOpenHelper manga = new DatabaseOpenHelper(context);
            MangaDaoMaster.OpenHelper helper = new MangaDaoMaster.OpenHelper(manga, "d", null);
            offlineDaoMaster = new MangaDaoMaster(helper.getReadableDatabase());
        }
        return offlineDaoMaster;
    }

    /**
     * Same lazy pattern as getDaoSession. Its result becomes the lock object for all chapter and
     * manga download methods.
     */
    private MangaDaoSession getMangaDaoSession(Context context) {
        Logger.d("DBHelper", "getDaoSession");
        if (offlineDaoSession == null) {
            if (offlineDaoMaster == null) {
                offlineDaoMaster = getMangaDaoMaster(context);
            }
            offlineDaoSession = offlineDaoMaster.newSession();
        }
        return offlineDaoSession;
    }


    // === END DB ===============================================
    private DBHelper(Context context) {
        // Both sessions must exist before any DAO field is read, because every field below is
        // pulled from one of them. Opening them with the application context keeps the database
        // helpers off any Activity context.
        DaoSession session = getDaoSession(context.getApplicationContext());
        MangaDaoSession sessionOffline = getMangaDaoSession(context.getApplicationContext());
        Logger.d("DBHelper", " daoSession = " + session);
        hotsDao = session.getHotsDao();
        historyDao = session.getHistoryDao();
        favoriteDao = session.getFavoriteDao();
        latestDao = session.getLatestDao();
        searchHistoryDao = session.getSearchHistoryDao();
        tagsDao = session.getTagsDao();
        sourceDao = session.getSourceDao();
        cacheDao = session.getCacheDao();

        mangaDetailBaseDao = sessionOffline.getMangaDetailBaseDao();
        chapterDao = sessionOffline.getChapterDao();
        chapterDetailDao = sessionOffline.getChapterDetailDao();
        // From here on, mangaFlagDao, hotSearchDao, issueDao and autoPayDao are read from session,
        // not sessionOffline, despite their place in the field list.
        mangaFlagDao = session.getMangaFlagDao();
        hotSearchDao = session.getHotSearchDao();
        issueDao = session.getIssueDao();
        autoPayDao = session.getAutoPayDao();
        // Assigned last; nothing in the constructor before this line uses this.context.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two helpers. Only the context
     * passed on the very first call is used; later callers get the same instance whatever they
     * pass.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * A null payload returns early after logging and leaves any stored record for that name as it
     * is.
     */
    public void saveCache(byte[] object, String name) {
        Logger.d("DBHelper", "insertOrReplaceCache name = " + name);
        if (object == null) {
            Logger.d("DBHelper", "insertOrReplaceCache name = " + name + " object == null");
            return;
        }
        // An existing record for the name is reused, so its identity is kept and only the data
        // bytes change. A new record is created only when getCache finds nothing.
        CacheRecord cache = getCache(name);
        if (cache == null) {
            cache = new CacheRecord();
            cache.setName(name);
        }
        cache.setData(object);
        cacheDao.insertOrReplace(cache);
        Logger.d("DBHelper", "insertOrReplaceCache name = " + name + " finished");
    }

    /**
     * Looks the name up through CacheDao.Properties.Name and returns element 0 of the result. It
     * returns null when the list is null or empty, which saveCache treats as "create a new
     * record".
     */
    public CacheRecord getCache(String name) {
        Logger.d("DBHelper", "getCache = " + name);
        List<CacheRecord> list;

        QueryBuilder<CacheRecord> qb = cacheDao.queryBuilder();
        qb.where(CacheDao.Properties.Name.eq(name), new WhereCondition[0]);
        list = qb.build().list();

        if (list != null && !list.isEmpty()) {
            Logger.d("DBHelper", "getCache list  size = " + list.size());
            return list.get(0);
        } else {
            Logger.d("DBHelper", "getCache empty ");

            return null;
        }
    }

    /**
     * Nothing is added to the builder between creating and running it, so no condition or ordering
     * is applied.
     */
    public List<Hots> getHots() {
        return hotsDao.queryBuilder().build().list();
    }


    public List<Latest> getLatest() {
        return latestDao.queryBuilder().build().list();
    }

    /**
     * Sorted on Id with the builder's orderDesc call. getHistoryToEvict orders Id with the orderAsc call instead
     * and treats element 0 of that list as the entry to drop.
     */
    public List<History> getHistories() {
        QueryBuilder<History> qb = historyDao.queryBuilder();
        qb.orderDesc(HistoryDao.Properties.Id);
        return qb.build().list();
    }

    /**
     * Observers of historyUri are notified after the historyDao call, so a listening screen
     * refreshes once the history is cleared.
     */
    public void clearHistory() {
        historyDao.deleteAll();
        context.getContentResolver().notifyChange(historyUri, null);
    }

    /**
     * One History per manga: an existing entry for the same mangaId is handed to historyDao.delete
     * before the new one goes in. The eviction check runs only when the manga is not already
     * present, so re-reading a manga never displaces another manga's entry.
     */
    public void addHistory(History history) {
        History old = getHistory(history.getMangaId());
        if (old != null) {
            historyDao.delete(old);
        } else {
            // getHistoryToEvict returns a row only when 60 or more rows exist, so below that
            // threshold nothing is handed over here before the insert call.
            old = getHistoryToEvict();
            if (old != null) {
                historyDao.delete(old);//删掉最早的
            }
        }

        historyDao.insertOrReplace(history);
        // Notification happens on every add, including a re-add of a manga that was already in the
        // history.
        context.getContentResolver().notifyChange(historyUri, null);

    }

    /**
     * Returns element 0 of the MangaId lookup, or null for an empty or null result. If several
     * rows share an id, only the first is seen.
     */
    public History getHistory(String mangaId) {
        QueryBuilder<History> qb = historyDao.queryBuilder();
        qb.where(HistoryDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        List<History> list = qb.build().list();
        if (list == null || list.size() <= 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * The size test runs on the full list fetched ordered by Id. With 59 rows it returns null;
     * with 60 or more it returns element 0, which addHistory passes to historyDao.delete.
     */
    public History getHistoryToEvict() {
        QueryBuilder<History> qb = historyDao.queryBuilder();
        qb.orderAsc(HistoryDao.Properties.Id);
        List<History> list = qb.build().list();
        if (list != null && list.size() >= 60) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * The filter depends on the login token in ConstantPrefs. With no token only the IsFavorite
     * condition is used, so favorites stored under any token are returned. With a token, the Token
     * condition is added alongside IsFavorite. Results are ordered on Timestamp through the
     * builder's orderDesc call.
     */
    public List<Favorite> getFavorites() {
        QueryBuilder<Favorite> qb = favoriteDao.queryBuilder();
        String token = ConstantPrefs.getToken(context);
        // TextUtils.isEmpty treats both null and "" as "no token", so the two cases take the same
        // branch.
        if (TextUtils.isEmpty(token)) {
            qb.where(FavoriteDao.Properties.IsFavorite.eq(true), new WhereCondition[0]);
        } else {
            qb.whereOr(FavoriteDao.Properties.IsFavorite.eq(true), FavoriteDao.Properties.Token.eq(token),
                    new WhereCondition[0]);
        }
        qb.orderDesc(FavoriteDao.Properties.Timestamp);
        List<Favorite> list = qb.build().list();
        Logger.d("DBHelper", "getFavorites size= " + list.size());
        return list;
    }

    /**
     * Same token rule and Timestamp ordering as getFavorites; the only difference is the extra
     * qb.limit(10) call before the conditions.
     */
    public List<Favorite> getFavoritesLimit() {
        QueryBuilder<Favorite> qb = favoriteDao.queryBuilder();
        qb.limit(10);
        String token = ConstantPrefs.getToken(context);
        if (TextUtils.isEmpty(token)) {
            qb.where(FavoriteDao.Properties.IsFavorite.eq(true), new WhereCondition[0]);
        } else {
            qb.whereOr(FavoriteDao.Properties.IsFavorite.eq(true), FavoriteDao.Properties.Token.eq(token),
                    new WhereCondition[0]);
        }
        qb.orderDesc(FavoriteDao.Properties.Timestamp);
        List<Favorite> list = qb.build().list();
        Logger.d("DBHelper", "getFavoritesLimit10 size= " + list.size());
        return list;
    }

    /**
     * Overwrites the token on each passed object in place with the current ConstantPrefs token,
     * then hands the whole list to favoriteDao.insertOrReplaceInTx in one call. The token is re-read on every
     * iteration.
     */
    public void updateFavoriteTokens(List<Favorite> favorites) {
        int size = favorites.size();
        for (int i = 0; i < size; i++) {
            favorites.get(i).setToken(ConstantPrefs.getToken(context));
        }
        favoriteDao.insertOrReplaceInTx(favorites);
    }

    /**
     * Unlike getFavorites there is no empty-token branch: the token from ConstantPrefs, even null
     * or empty, goes into the token condition unchanged, next to IsFavorite, before qb.limit(300).
     * A stored NULL token differs from any non-null current token.
     */
    public List<Favorite> getLoginFavorites() {
        QueryBuilder<Favorite> qb = favoriteDao.queryBuilder();
        String token = ConstantPrefs.getToken(context);
        WhereCondition tokenDiffers = token == null
                ? FavoriteDao.Properties.Token.notEq(token)
                : qb.or(FavoriteDao.Properties.Token.notEq(token), FavoriteDao.Properties.Token.isNull());
        qb.where(FavoriteDao.Properties.IsFavorite.eq(true),
                new WhereCondition[]{tokenDiffers});
        qb.limit(300);
        return qb.build().list();
    }

    /**
     * Any stored favorite with the same mangaId is handed to favoriteDao.delete before the new object
     * goes to favoriteDao.insertOrReplace, keeping one entry per manga. It always returns true, and favoriteUri
     * observers are always notified.
     */
    public boolean addFavorite(Favorite favorite) {
        Favorite old = getFavorite(favorite.getMangaId());
        if (old != null) {
            favoriteDao.delete(old);
        }
        favoriteDao.insertOrReplace(favorite);
        context.getContentResolver().notifyChange(favoriteUri, null);
        return true;
    }

    /**
     * No lookup by mangaId is done here, so the caller's object goes straight to favoriteDao.insertOrReplace as
     * given.
     */
    public void updateFavorite(Favorite favorite) {
        favoriteDao.insertOrReplace(favorite);
        context.getContentResolver().notifyChange(favoriteUri, null);
    }

    /**
     * Returns false without notifying anyone when no favorite with that mangaId exists.
     * getFavorite also returns null for an empty id, so an empty id always gives false.
     */
    public boolean removeFavorite(String mangaId) {
        Favorite old = getFavorite(mangaId);
        if (old == null) {
            return false;
        } else {
            favoriteDao.delete(old);
            context.getContentResolver().notifyChange(favoriteUri, null);
            return true;
        }
    }

    /**
     * Selects favorites whose IsFavorite is false. Unlike add, update and remove, this path does
     * not notify favoriteUri observers.
     */
    public void clearLocalFavorites() {
        QueryBuilder<Favorite> qb = favoriteDao.queryBuilder();
        qb.where(FavoriteDao.Properties.IsFavorite.eq(false), new WhereCondition[0]);
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * clearLatest and clearHots both use the same DAO call, deleteAll(), that saveSources and
     * saveHotSearches run before writing a new list.
     */
    public void clearLatest() {
        latestDao.deleteAll();
    }

    public void clearHots() {
        hotsDao.deleteAll();
    }

    /**
     * Merges server favorites into stored ones by mangaId and writes them all through one
     * favoriteDao.insertOrReplaceInTx call. New entries are the caller's own objects with the current token set on
     * them. Existing entries keep their stored object but take cover, author, chapter counts and
     * timestamp from the incoming one. Each input is matched only against stored rows, so two
     * inputs with the same mangaId both end up in the batch.
     */
    public void saveFavorites(List<Favorite> favorites) {
        int size = favorites.size();
        String token = ConstantPrefs.getToken(context);
        List<Favorite> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Favorite favorite = favorites.get(i);
            Favorite old = getFavorite(favorite.getMangaId());
            if (old == null) {
                favorites.get(i).setToken(token);
                list.add(favorites.get(i));
            } else {
                old.setCover(favorite.getCover());
                old.setToken(token);
                old.setAuthor(favorite.getAuthor());
                old.setLastChapterCount(favorite.getLastChapterCount());
                old.setChapterCount(favorite.getChapterCount());
                // readSpeed never goes down through this merge. For example, a stored 12 against
                // an incoming 7 keeps 12, while a stored 5 against an incoming 9 takes 9.
                old.setReadSpeed(old.getReadSpeed() >= favorite.getReadSpeed() ? old.getReadSpeed() : favorite.getReadSpeed());
                old.setTimestamp(favorite.getTimestamp());
                list.add(old);
            }
        }
        favoriteDao.insertOrReplaceInTx(list);
    }

    /**
     * saveHots passes the whole list to hotsDao.insertOrReplaceInTx in one call, while saveLatest hands items to
     * latestDao.insertOrReplace one at a time.
     */
    public void saveHots(List<Hots> list) {
        hotsDao.insertOrReplaceInTx(list);
    }

    public void saveLatest(List<Latest> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            latestDao.insertOrReplace(list.get(i));
        }
    }

    /**
     * An empty or null mangaId returns null before any query runs. saveFavorites relies on this
     * result to decide between a new entry and merging into a stored one.
     */
    public Favorite getFavorite(String mangaId) {
        List<Favorite> list;
        if (TextUtils.isEmpty(mangaId)) {
            return null;
        }
        QueryBuilder<Favorite> qb = favoriteDao.queryBuilder();
        qb.where(FavoriteDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        list = qb.build().list();
        if (list == null || list.size() <= 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Never returns null: a null or empty query result is replaced by a new ArrayList, so callers
     * can iterate without a check.
     */
    public List<SearchHistory> getSearchHistories() {
        QueryBuilder<SearchHistory> qb = searchHistoryDao.queryBuilder();
        qb.orderDesc(SearchHistoryDao.Properties.Id);
        List<SearchHistory> list = qb.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void deleteSearchHistory(SearchHistory history) {
        searchHistoryDao.delete(history);
    }

    /**
     * Trims the keyword before storing it, and a null keyword throws at trim. No existing keyword
     * is looked up, so adding the same text twice creates two SearchHistory objects.
     */
    public void addSearchHistory(String keyword) {
        SearchHistory history = new SearchHistory();
        history.setKeyword(keyword.trim());
        searchHistoryDao.insert(history);
    }

    public void clearSearchHistory() {
        searchHistoryDao.deleteAll();
    }

    /**
     * Tags are filtered by the sourceId column, which saveTags stamps onto every tag it writes. An
     * unknown source yields an empty list, never null.
     */
    public List<Tags> getTags(int sourceId) {
        QueryBuilder<Tags> qb = tagsDao.queryBuilder();
        qb.where(TagsDao.Properties.SourceId.eq(sourceId), new WhereCondition[0]);

        List<Tags> list = qb.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Ordered on Id with the builder's orderAsc call. An empty result becomes a new ArrayList.
     */
    public List<Source> getSources() {
        QueryBuilder<Source> qb = sourceDao.queryBuilder();
        qb.orderAsc(SourceDao.Properties.Id);
        List<Source> list = qb.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * A null itemType takes the no-argument ItemType.isNull() condition instead of passing null as a
     * value, so null and a concrete type produce different queries.
     */
    public List<Source> getSourcesByType(String itemType) {
        QueryBuilder<Source> qb = sourceDao.queryBuilder();
        if (itemType == null) {
            qb.where(SourceDao.Properties.ItemType.isNull(), new WhereCondition[0]);
        } else {
            qb.where(SourceDao.Properties.ItemType.eq(itemType), new WhereCondition[0]);
        }
        qb.orderAsc(SourceDao.Properties.Id);
        List<Source> list = qb.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns element 0 of the SourceId lookup, or null when nothing matches.
     */
    public Source getSource(int sourceId) {
        QueryBuilder<Source> qb = sourceDao.queryBuilder();
        qb.where(SourceDao.Properties.SourceId.eq(sourceId), new WhereCondition[0]);
        List<Source> list = qb.build().list();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Detects a newer rank tag before replacing a source's tags. It first takes the updateTime of
     * the first stored tag whose type is 2 (kept in the variable named id). It then hands the
     * stored tags to tagsDao.deleteInTx and passes the incoming list to tagsDao.insertInTx.
     */
    public void saveTags(int sourceId, List<Tags> tags) {
        QueryBuilder<Tags> qb = tagsDao.queryBuilder();
        qb.where(TagsDao.Properties.SourceId.eq(sourceId), new WhereCondition[0]);
        List<Tags> localTags = qb.build().list();
        // id stays 0 when no type-2 tag is stored yet, and the check below skips 0. So the first
        // save for a source never sets the rank-update preference.
        long id = 0;
        for (Tags localTag : localTags) {
            if (localTag.getType() == 2) {
                id = localTag.getUpdateTime();
                break;
            }
        }
        // Skipped for an empty stored list, so tagsDao.deleteInTx is never called with nothing in it.
        if (localTags != null && !localTags.isEmpty()) {
            tagsDao.deleteInTx(localTags);
        }

        for (Tags tag : tags) {
            // Example: a stored type-2 updateTime of 1000 and an incoming one of 1200 sets the
            // preference to true. An incoming 900 leaves it untouched, and this method never sets
            // it back to false.
            if (tag.getType() == 2 && id != 0 && tag.getUpdateTime() > id) {
                ConstantPrefs.setRankUpdate(context, true);
            }
            // Every incoming tag is stamped with the method's sourceId, overriding whatever the
            // server object held. This is what keeps getTags keyed correctly.
            tag.setSourceId(sourceId);
        }
        tagsDao.insertInTx(tags);
    }

    /**
     * The deleteAll() call runs before the new list is passed in, the same pairing used by saveHotSearches
     * and saveIssues.
     */
    public void saveSources(List<Source> sources) {
        sourceDao.deleteAll();
        sourceDao.insertInTx(sources);
    }

    public void saveHotSearches(List<HotSearch> list) {
        hotSearchDao.deleteAll();
        hotSearchDao.insertOrReplaceInTx(list);
    }

    /**
     * Ordered on Id with the builder's orderAsc call. Only a null result is replaced by an empty list; an
     * empty result is returned as is.
     */
    public List<HotSearch> getHotSearches() {
        QueryBuilder<HotSearch> qb = hotSearchDao.queryBuilder();
        qb.orderAsc(HotSearchDao.Properties.Id);
        List<HotSearch> list = qb.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Same ordering as getHotSearches, with an extra qb.limit(8) call on the builder before it runs.
     */
    public List<HotSearch> getTopHotSearches() {
        QueryBuilder<HotSearch> qb = hotSearchDao.queryBuilder();
        qb.orderAsc(HotSearchDao.Properties.Id);
        qb.limit(8);
        List<HotSearch> list = qb.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void saveIssues(List<Issue> list) {
        issueDao.deleteAll();
        issueDao.insertOrReplaceInTx(list);
    }

    public List<Issue> getIssues() {
        QueryBuilder<Issue> qb = issueDao.queryBuilder();
        qb.orderAsc(IssueDao.Properties.Id);
        List<Issue> list = qb.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 下载任务存储
     */
    public void saveChapters(ModelMangaDetail manga, List<ModelChapter> chapters) {
        // Held for the whole method so the manga update and every chapter lookup see the same
        // state. touchMangaDetail and getMangaDetail re-enter this monitor, which Java allows for
        // the same thread.
        synchronized (offlineDaoSession) {
            int count = chapters.size();
            // Adds chapters.size() to the manga's stored chapter count even when some of those
            // chapters already have rows. For example, a stored count of 5 plus 3 chapters gives
            // 8; saving the same 3 again gives 11.
            touchMangaDetail(manga, count);

            List<Chapter> localChapters = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ModelChapter remoteChapter = chapters.get(i);
                // Every chapter, new or existing, comes back from getOrCreateChapter with state 3.
                // An existing chapter keeps its stored name and flagged value.
                Chapter localChapter = getOrCreateChapter(manga.getMangaId(), remoteChapter.getIndex(),
                        remoteChapter.getName());
                localChapters.add(localChapter);
            }
            chapterDao.insertOrReplaceInTx(localChapters);
        }
    }

    /**
     * 下载任务存储
     */
    public void saveNewChapters(ModelMangaDetail manga, List<ModelChapter> chapters) {
        // Unlike saveChapters, chapters that already have a row are left completely untouched.
        // Only missing indexes get new rows, and those get state -1 rather than 3.
        synchronized (offlineDaoSession) {
            int count = chapters.size();
            // The manga row is still touched with the full incoming count and moved to state 3
            // (unless it is 2), even when every chapter already existed and nothing new is added.
            touchMangaDetail(manga, count);

            List<Chapter> localChapters = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ModelChapter remoteChapter = chapters.get(i);
                Chapter local = findChapter(manga.getMangaId(), remoteChapter.getIndex());
                if (local == null) {
                    Chapter chapter = new Chapter();
                    chapter.setMangaId(manga.getMangaId());
                    chapter.setIndex(remoteChapter.getIndex());
                    chapter.setName(remoteChapter.getName());
                    chapter.setFlagged(false);
                    chapter.setState(-1);
                    localChapters.add(chapter);
                }
            }
            chapterDao.insertOrReplaceInTx(localChapters);
        }
    }

    /**
     * 标记存储
     */
    public void saveChapterWithManga(ModelMangaDetail modelMangaDetail, int chapterIndex, String name) {
        // Makes sure both a Manga row and a Chapter row exist for one chapter index, taking the
        // manga fields from the model.
        synchronized (offlineDaoSession) {
            Manga manga = getMangaDetail(modelMangaDetail.getMangaId());
            // A manga created here gets timestamp 0 and state -1, and no chapter or downloaded
            // count is set. This differs from touchMangaDetail, which stamps the current time and
            // sets counts.
            if (manga == null) {
                manga = new Manga();
                manga.setMangaId(modelMangaDetail.getMangaId());
                manga.setName(modelMangaDetail.getName());
                manga.setAuthor(modelMangaDetail.getAuthor());
                manga.setCategory(modelMangaDetail.getCategory());
                manga.setDescription(modelMangaDetail.getDescription());
                manga.setFavorites(modelMangaDetail.isFavorites());
                manga.setStatusText(modelMangaDetail.getState());
                manga.setCover(modelMangaDetail.getCover());
                manga.setReadSpeed(modelMangaDetail.getReadSpeed());
                manga.setTimestamp(0L);
                manga.setState(-1);
                mangaDetailBaseDao.insertOrReplace(manga);
            }
            // Only a newly created chapter gets flagged true and the given name. An existing
            // chapter keeps its name and flagged value.
            Chapter localChapter = findChapter(modelMangaDetail.getMangaId(), chapterIndex);
            if (localChapter == null) {
                localChapter = new Chapter();
                localChapter.setMangaId(modelMangaDetail.getMangaId());
                localChapter.setIndex(chapterIndex);
                localChapter.setName(name);
                localChapter.setFlagged(true);
            }
            // Applied to both new and existing chapters, so an existing chapter in any other state
            // is moved to -1 here.
            localChapter.setState(-1);
            chapterDao.insertOrReplaceInTx(new Chapter[]{localChapter});
        }
    }

    /**
     * Built from the State.notEq(-1) condition together with the MangaId match and ordered by Index.
     * It never returns null.
     */
    public List<Chapter> getChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.State.notEq(-1),
                    new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaId)});
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * A null or empty url list returns without touching anything, so the stored page rows for that
     * chapter survive a failed fetch.
     */
    public void saveChapterUrls(String mangaId, int chapterIndex, List<ModelChapterUrl> urlModel) {
        synchronized (offlineDaoSession) {
            if (urlModel != null && !urlModel.isEmpty()) {
                // The stored rows for this manga and chapter are handed to chapterDetailDao.deleteInTx
                // before the new batch is built. This runs through getChapterDetails, which
                // re-enters the same monitor.
                List<ChapterDetail> old = getChapterDetails(mangaId, chapterIndex);
                if (old != null && !old.isEmpty()) {
                    chapterDetailDao.deleteInTx(old);
                }

                List<ChapterDetail> details = new ArrayList<>();
                for (int i = 0, size = urlModel.size(); i < size; i++) {
                    ModelChapterUrl url = urlModel.get(i);
                    ChapterDetail detail = new ChapterDetail();
                    detail.setMangaId(mangaId);
                    detail.setChapterIndex(chapterIndex);
                    // contentIndex is the position in the incoming list: three urls give rows 0, 1
                    // and 2, each with downloadState 0. updateChapterDetailState later finds a
                    // page by that same index.
                    detail.setContentIndex(i);
                    detail.setDownloadState(0);
                    detail.setUrl(url.getSrc());
                    details.add(detail);
                }
                chapterDetailDao.insertOrReplaceInTx(details);

            }
        }
    }

    /**
     * Package-private and unsynchronized; it is only called from saveChapters, which already holds
     * the offlineDaoSession lock. The returned chapter is not written here; the caller batches it.
     */
    Chapter getOrCreateChapter(String mangaId, int index, String name) {
        Chapter chapter = findChapter(mangaId, index);
        if (chapter == null) {
            chapter = new Chapter();
            chapter.setMangaId(mangaId);
            chapter.setIndex(index);
            chapter.setName(name);
            chapter.setFlagged(false);
        }
        chapter.setState(3);
        return chapter;
    }

    /**
     * Returns the first chapter matching both mangaId and index, or null. It takes no lock itself;
     * all shown callers hold the offlineDaoSession monitor.
     */
    Chapter findChapter(String mangaId, int index) {
        QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
        qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                new WhereCondition[]{ChapterDao.Properties.Index.eq(index)});
        List<Chapter> list = qb.build().list();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Public entry point for the Manga row of an id. It locks the session itself, so it can be
     * called from outside or re-entered from touchMangaDetail.
     */
    public Manga getMangaDetail(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
            qb.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
            List<Manga> list = qb.build().list();
            return list != null && !list.isEmpty() ? list.get(0) : null;
        }
    }

    /**
     * Creates or updates the Manga row when chapters are saved. A new row takes all display fields
     * from the model and starts with downloadedCount 0 and chapterCount equal to count. An
     * existing row only has count added to its chapter count.
     */
    void touchMangaDetail(ModelMangaDetail manga, int count) {
        Manga localManga = getMangaDetail(manga.getMangaId());
        if (localManga == null) {
            localManga = new Manga();
            localManga.setMangaId(manga.getMangaId());
            localManga.setName(manga.getName());
            localManga.setAuthor(manga.getAuthor());
            localManga.setCategory(manga.getCategory());
            localManga.setDescription(manga.getDescription());
            localManga.setFavorites(manga.isFavorites());
            localManga.setStatusText(manga.getState());
            localManga.setCover(manga.getCover());
            localManga.setReadSpeed(manga.getReadSpeed());
            localManga.setChapterCount(count);
            localManga.setDownloadedCount(0);
        } else {
            // A null stored chapterCount counts as 0. For example, null plus 4 gives 4, and 10
            // plus 4 gives 14.
            int chapterCount = localManga.getChapterCount() != null ? count + localManga.getChapterCount() : count;
            localManga.setChapterCount(chapterCount);
        }
        localManga.setTimestamp(System.currentTimeMillis());
        // State 2 is preserved; every other value, including the -1 that saveChapterWithManga
        // writes, becomes 3. The timestamp is refreshed either way, which affects the Timestamp
        // ordering used by getCurrentTaskMangaId and getDownloadTasks.
        if (localManga.getState() != 2) {
            localManga.setState(3);
        }
        mangaDetailBaseDao.insertOrReplace(localManga);
    }

    /**
     * Returns the mangaId of element 0 from the query built on State 2 and State 3, ordered on
     * Timestamp, or null when there is none. The log prints -1 for a null list.
     */
    public String getCurrentTaskMangaId() {
        synchronized (offlineDaoSession) {
            QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
            qb.whereOr(MangaDetailBaseDao.Properties.State.eq(2), MangaDetailBaseDao.Properties.State.eq(3),
                    new WhereCondition[0]);
            qb.orderAsc(MangaDetailBaseDao.Properties.Timestamp);
            List<Manga> list = qb.build().list();
            Logger.d("DBHelper", "getCurrentTask size = " + (list == null ? -1 : list.size()));
            if (list != null && !list.isEmpty()) {
                return list.get(0).getMangaId();
            } else return null;
        }
    }

    public int getMangaState(String mangaId) {
        synchronized (offlineDaoSession) {
            // 1 is the result when the id is empty or no chapter reaches the loop; it is also the
            // state value that countDownloadedChapters counts.
            int mangaState = 1;
            if (!TextUtils.isEmpty(mangaId)) {
                QueryBuilder<Chapter> reqBuilder = chapterDao.queryBuilder();
                reqBuilder.where(reqBuilder.or(ChapterDao.Properties.State.eq(2), ChapterDao.Properties.State.eq(3),
                        ChapterDao.Properties.State.eq(0), ChapterDao.Properties.State.eq(4)),
                        new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaId)});
                reqBuilder.orderAsc(ChapterDao.Properties.Index);
                List<Chapter> chapterList = reqBuilder.build().list();
                Logger.d("DBHelper", "getMangaStateByChapter with id chapterList = " + (chapterList == null ? -1 : chapterList.size()) + " mangaID = " + mangaId);
                if (chapterList != null && !chapterList.isEmpty()) {
                    // state 2 wins outright, then 3, then 0, then 4
                    for (int i = 0, size = chapterList.size(); i < size; i++) {
                        if (chapterList.get(i).getState() == 2) {
                            mangaState = 2;
                            break;
                        } else if (chapterList.get(i).getState() == 3) {
                            mangaState = 3;
                            continue;
                        } else if (chapterList.get(i).getState() == 0) {
                            if (mangaState != 3) {
                                mangaState = 0;
                            }
                            continue;
                        } else if (chapterList.get(i).getState() == 4) {
                            if (mangaState != 3 && mangaState != 0) {
                                mangaState = 4;
                            }
                        }
                    }
                    return mangaState;
                }
            }
            return mangaState;
        }
    }

    /**
     * Returns the raw query result with no empty-list substitution, which saveChapterUrls checks
     * for null and empty itself.
     */
    public List<ChapterDetail> getChapterDetails(String mangaId, int chapterIndex) {
        synchronized (offlineDaoSession) {
            QueryBuilder<ChapterDetail> qb = chapterDetailDao.queryBuilder();
            qb.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex)});
            return qb.build().list();

        }
    }

    /**
     * Same lookup as getChapterDetails, plus the condition DownloadState equal to 1.
     */
    public List<ChapterDetail> getDownloadedChapterDetails(String mangaId, int chapterIndex) {
        synchronized (offlineDaoSession) {
            QueryBuilder<ChapterDetail> qb = chapterDetailDao.queryBuilder();
            qb.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                            ChapterDetailDao.Properties.DownloadState.eq(1)});
            return qb.build().list();

        }
    }

    /**
     * Only the first chapter matching mangaId and index is changed; nothing happens when none
     * exists.
     */
    public void updateChapterState(String mangaId, int chapterIndex, int state) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.Index.eq(chapterIndex)});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                Chapter chapter = list.get(0);
                chapter.setState(state);
                chapterDao.update(chapter);
            }
        }
    }

    /**
     * Identifies one page by manga, chapter index and contentIndex (the position saveChapterUrls
     * assigned). Only the first match is updated, and a missing page is ignored. Logging happens
     * before the lock is taken.
     */
    public void updateChapterDetailState(String mangeID, int chapterIndex, int contentIndex, int downloadState) {
        Logger.d("DBHelper", "updateChapterDetailDownloadState mangeID = " + mangeID + " chapterIndex = " + chapterIndex + " contentIndex = " + contentIndex + " downloadState = " + downloadState);
        synchronized (offlineDaoSession) {
            QueryBuilder<ChapterDetail> qb = chapterDetailDao.queryBuilder();
            qb.where(ChapterDetailDao.Properties.MangaId.eq(mangeID),
                    new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                            ChapterDetailDao.Properties.ContentIndex.eq(contentIndex)});
            List<ChapterDetail> details = qb.build().list();

            if (details != null && !details.isEmpty()) {
                ChapterDetail detail = details.get(0);
                detail.setDownloadState(downloadState);
                chapterDetailDao.update(detail);
            }
        }
    }

    /**
     * Empty ids and unknown mangas are ignored. deleteDownloadTask calls this with -1 while
     * already holding the same monitor.
     */
    public void updateMangaDownloadState(String mangaID, int state) {
        synchronized (offlineDaoSession) {
            if (!TextUtils.isEmpty(mangaID)) {
                QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
                qb.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaID), new WhereCondition[0]);
                List<Manga> list = qb.build().list();
                if (list != null && !list.isEmpty()) {
                    Manga manga = list.get(0);
                    Logger.d("DBHelper", "updateMangaDownloadState: " + state + " mangeID = " + mangaID);
                    manga.setState(state);
                    mangaDetailBaseDao.insertOrReplace(manga);
                }
            }
        }
    }

    /**
     * Overwrites state, downloadedCount and chapterCount together with the caller's values,
     * replacing any count that touchMangaDetail accumulated.
     */
    public void updateMangaDownloadProgress(String mangaID, int state, int downloadedCount, int chapterCount) {
        synchronized (offlineDaoSession) {
            if (!TextUtils.isEmpty(mangaID)) {
                QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
                qb.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaID), new WhereCondition[0]);
                List<Manga> list = qb.build().list();
                if (list != null && !list.isEmpty()) {
                    Manga manga = list.get(0);
                    Logger.d("DBHelper", "updateMangaDownloadState: " + state + " mangeID = " + mangaID);
                    manga.setState(state);
                    manga.setDownloadedCount(downloadedCount);
                    manga.setChapterCount(chapterCount);
                    mangaDetailBaseDao.insertOrReplace(manga);
                }
            }
        }
    }

    /**
     * Counts chapters whose State is 1 for the manga; 0 covers both null and empty results.
     */
    public int countDownloadedChapters(String mangaID) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.State.eq(1),
                    new WhereCondition[]{ChapterDao.Properties.MangaId.eq(mangaID)});
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                return list.size();
            } else
                return 0;
        }
    }

    /**
     * Counts chapters matching the manga with the State.notEq(-1) condition. getDownloadTasks stores
     * this figure as each manga's chapterCount.
     */
    public int countPendingChapters(String mangaID) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaID),
                    new WhereCondition[]{ChapterDao.Properties.State.notEq(-1)});
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                return list.size();
            } else
                return 0;
        }
    }

    /**
     * Each returned Manga has downloadedCount and chapterCount replaced by live counts from the
     * chapter table. These values exist only on the returned objects; nothing is written back
     * here. With n mangas this runs 2n + 1 queries under one lock.
     */
    public List<Manga> getDownloadTasks() {
        synchronized (offlineDaoSession) {
            QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
            qb.where(MangaDetailBaseDao.Properties.State.notEq(-1), new WhereCondition[0]);
            qb.orderDesc(MangaDetailBaseDao.Properties.Timestamp);
            List<Manga> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                Manga manga;
                for (int i = 0, size = list.size(); i < size; i++) {
                    manga = list.get(i);
                    // countDownloadedChapters and countPendingChapters lock the same monitor
                    // again, which is allowed because the lock is re-entrant.
                    manga.setDownloadedCount(countDownloadedChapters(manga.getMangaId()));
                    manga.setChapterCount(countPendingChapters(manga.getMangaId()));
                }
            } else {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Removes a manga's download data in three steps under one lock. Every chapter of the manga is
     * set to -1 and handed to chapterDao.updateInTx. Every page row is handed to chapterDetailDao.deleteInTx.
     * Finally, the Manga row itself goes to state -1 instead of being removed.
     */
    public void deleteDownloadTask(String mangaId) {
        Logger.d("DBHelper", "deleteDownloadTask mangaID = " + mangaId);
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setState(-1);
                }
                chapterDao.updateInTx(list);
            }
            QueryBuilder<ChapterDetail> qb1 = chapterDetailDao.queryBuilder();
            qb1.where(ChapterDetailDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
            List<ChapterDetail> details = qb1.build().list();
            if (details != null && !details.isEmpty()) {
                chapterDetailDao.deleteInTx(details);
            }
            updateMangaDownloadState(mangaId, -1);
        }
    }

    /**
     * Per-chapter version of deleteDownloadTask: the chapter goes to -1 and its page rows are
     * handed to chapterDetailDao.deleteInTx. The Manga row's state and counts are not touched.
     */
    public void deleteChapter(String mangaId, int chaptIndex) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.Index.eq(chaptIndex)});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setState(-1);
                }
                chapterDao.updateInTx(list);
            }
            QueryBuilder<ChapterDetail> qb1 = chapterDetailDao.queryBuilder();
            qb1.where(ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDetailDao.Properties.ChapterIndex.eq(chaptIndex)});
            List<ChapterDetail> details = qb1.build().list();
            if (details != null && !details.isEmpty()) {
                chapterDetailDao.deleteInTx(details);
            }
        }
    }

    /**
     * Sets the manga to state 0 only when the query for its chapters in state 2 or 3 returns
     * nothing. If any chapter still matches, the manga state is left as it is.
     */
    public void resetMangaIfIdle(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(2),
                            ChapterDao.Properties.State.eq(3))});
            List<Chapter> chapters = qb.build().list();
            if (chapters == null || chapters.isEmpty()) {
                QueryBuilder<Manga> mangaBuilder = mangaDetailBaseDao.queryBuilder();
                mangaBuilder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
                List<Manga> details = mangaBuilder.build().list();
                if (details != null && !details.isEmpty()) {
                    details.get(0).setState(0);
                    mangaDetailBaseDao.update(details.get(0));
                }
            }
        }
    }

    /**
     * Moves the manga's chapters returned by the state 2, 3 and 4 query to 0 and hands them back
     * to chapterDao.updateInTx in one call.
     */
    public void resetChaptersToIdle(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(2),
                            ChapterDao.Properties.State.eq(3), ChapterDao.Properties.State.eq(4))});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Chapters already at -1 keep that value; every other returned chapter becomes
                    // 0.
                    if (list.get(i).getState() != -1) {
                        list.get(i).setState(0);
                    }
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Moves chapters from the 0, 4 and -2 query to 3, the same state saveChapters writes.
     * countQueuedChapters counts exactly this set, so after this call it is expected to report 0
     * for the manga.
     */
    public void queueChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(0),
                            ChapterDao.Properties.State.eq(4), ChapterDao.Properties.State.eq(-2))});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // A chapter already at 2 keeps that value, so a chapter the loop meets in
                    // state 2 is never pushed back to 3.
                    if (list.get(i).getState() != 2) {
                        list.get(i).setState(3);
                    }
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Moves the manga's chapters from the state 2 and 3 query to 4, the state resumeAllDownloads
     * later turns back into 3. The Manga row's own state is not changed here.
     */
    public void pauseChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(2),
                            ChapterDao.Properties.State.eq(3))});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setState(4);
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Applies the same 4 to chapters and Manga rows of every manga. Chapters are changed first,
     * then mangas, all under one lock, so no other offline method runs in between.
     */
    public void pauseAllDownloads() {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.whereOr(ChapterDao.Properties.State.eq(2), ChapterDao.Properties.State.eq(3),
                    new WhereCondition[0]);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setState(4);
                }
                chapterDao.updateInTx(list);
            }
            QueryBuilder<Manga> mangaBuilder = mangaDetailBaseDao.queryBuilder();
            mangaBuilder.whereOr(MangaDetailBaseDao.Properties.State.eq(2), MangaDetailBaseDao.Properties.State.eq(3),
                    new WhereCondition[0]);
            List<Manga> details = mangaBuilder.build().list();
            if (details != null && !details.isEmpty()) {
                int size = details.size();
                for (int i = 0; i < size; i++) {
                    details.get(i).setState(4);
                }
                mangaDetailBaseDao.updateInTx(details);
            }

        }
    }

    /**
     * Reverses pauseAllDownloads: every chapter and Manga row at 4 becomes 3. Rows paused through
     * pauseChapters are included too, because only the state value is matched.
     */
    public void resumeAllDownloads() {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.State.eq(4), new WhereCondition[0]);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setState(3);
                }
                chapterDao.updateInTx(list);
            }
            QueryBuilder<Manga> mangaBuilder = mangaDetailBaseDao.queryBuilder();
            mangaBuilder.where(MangaDetailBaseDao.Properties.State.eq(4), new WhereCondition[0]);
            List<Manga> details = mangaBuilder.build().list();
            if (details != null && !details.isEmpty()) {
                int size = details.size();
                for (int i = 0; i < size; i++) {
                    details.get(i).setState(3);
                }
                mangaDetailBaseDao.updateInTx(details);
            }
        }
    }

    /**
     * Maps each chapter to a ModelChapter carrying only name and index, ordered by Index. State
     * and flagged values are dropped, and an unknown manga yields an empty list.
     */
    public List<ModelChapter> getChapterModels(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            List<ModelChapter> models = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                ModelChapter model;
                Chapter chapter;
                for (Iterator<Chapter> iterator = list.iterator(); iterator.hasNext(); ) {
                    chapter = iterator.next();
                    model = new ModelChapter();
                    model.setName(chapter.getName());
                    model.setIndex(chapter.getIndex());
                    models.add(model);
                }
            }
            return models;
        }
    }

    /**
     * Same lookup as findChapter, but it takes the offlineDaoSession lock, so it can be called
     * from outside the class.
     */
    public Chapter getChapter(String mangaId, int chapterIndex) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.Index.eq(chapterIndex)});
            List<Chapter> list = qb.build().list();
            return list != null && !list.isEmpty() ? list.get(0) : null;
        }
    }

    /**
     * When the chapter rows exist, only flagged is set to true and their state is left alone.
     * Otherwise saveChapterWithManga creates the manga if needed and a new chapter with flagged
     * true and state -1, under the monitor this method already holds.
     */
    public void markChapterDownloaded(ModelMangaDetail modelMangaDetail, int chapterIndex, String name) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(modelMangaDetail.getMangaId()),
                    new WhereCondition[]{ChapterDao.Properties.Index.eq(chapterIndex)});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setFlagged(true);
                }
                chapterDao.updateInTx(list);
            } else {
                saveChapterWithManga(modelMangaDetail, chapterIndex, name);
            }
        }
    }

    /**
     * Selects chapters by the Flagged column equal to 1 (the value markChapterDownloaded sets
     * through setFlagged(true)), ordered by Index.
     */
    public List<Integer> getChapterIndexes(String mangaId) {
        synchronized (offlineDaoSession) {
            List<Integer> indexes = new ArrayList<>();
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.Flagged.eq(1)});
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                for (Iterator<Chapter> iterator = list.iterator(); iterator.hasNext(); ) {
                    indexes.add(iterator.next().getIndex());
                }
            }
            return indexes;
        }
    }

    /**
     * Despite its name, this selects by State equal to 1 rather than by the Flagged column, in no
     * explicit order. It matches the set countDownloadedChapters counts.
     */
    public List<Integer> getFlaggedChapterIndexes(String mangaId) {
        synchronized (offlineDaoSession) {
            List<Integer> indexes = new ArrayList<>();
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.State.eq(1)});
            List<Chapter> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                for (Iterator<Chapter> iterator = list.iterator(); iterator.hasNext(); ) {
                    indexes.add(iterator.next().getIndex());
                }
            }
            return indexes;
        }
    }

    /**
     * Returns the same State-1 chapters whose indexes getFlaggedChapterIndexes lists, as full
     * Chapter objects; never null.
     */
    public List<Chapter> getFlaggedChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.State.eq(1)});
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Counts the chapters matched by the state 2 and 3 query that getActiveChapters returns and
     * pauseChapters changes.
     */
    public int countActiveChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(2),
                            ChapterDao.Properties.State.eq(3))});
            List<Chapter> list = qb.build().list();
            return list != null && !list.isEmpty() ? list.size() : 0;
        }
    }

    /**
     * Counts the set queueChapters moves: chapters matched by the state 0, 4 and -2 query.
     */
    public int countQueuedChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(0),
                            ChapterDao.Properties.State.eq(4), ChapterDao.Properties.State.eq(-2))});
            List<Chapter> list = qb.build().list();
            return list != null && !list.isEmpty() ? list.size() : 0;
        }
    }

    /**
     * Same state 2 and 3 set as countActiveChapters, returned ordered by Index; never null.
     */
    public List<Chapter> getActiveChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{qb.or(ChapterDao.Properties.State.eq(2),
                            ChapterDao.Properties.State.eq(3))});
            qb.orderAsc(ChapterDao.Properties.Index);
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Returns chapters in state 0, the value resetChaptersToIdle and resetMangaIfIdle write.
     */
    public List<Chapter> getIdleChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.State.eq(0)});
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Returns chapters in state 4, the value written by pauseChapters and pauseAllDownloads.
     */
    public List<Chapter> getPausedChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.State.eq(4)});
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Returns chapters in state -2, one of the states queueChapters moves to 3.
     */
    public List<Chapter> getFailedChapters(String mangaId) {
        synchronized (offlineDaoSession) {
            QueryBuilder<Chapter> qb = chapterDao.queryBuilder();
            qb.where(ChapterDao.Properties.MangaId.eq(mangaId),
                    new WhereCondition[]{ChapterDao.Properties.State.eq(-2)});
            List<Chapter> list = qb.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Every Manga row is loaded with no condition and filtered in Java: those at 3, 2 or 4 are
     * written individually as 0, and their chapters are reset through resetChaptersToIdle. Mangas
     * at any other state keep both their own state and their chapters' states.
     */
    public void resetAllTasks() {
        synchronized (offlineDaoSession) {
            QueryBuilder<Manga> qb = mangaDetailBaseDao.queryBuilder();
            List<Manga> list = qb.build().list();
            if (list != null && !list.isEmpty()) {
                for (Manga manga : list) {
                    if (manga.getState() == 3 || manga.getState() == 2 || manga.getState() == 4) {
                        manga.setState(0);
                        mangaDetailBaseDao.insertOrReplace(manga);
                        resetChaptersToIdle(manga.getMangaId());
                    }
                }
            }
        }
    }

    /**
     * Both a missing MangaFlag row and a null flagged value read as false.
     */
    public boolean isMangaFlagged(String mangaId) {
        QueryBuilder<MangaFlag> qb = mangaFlagDao.queryBuilder();
        qb.where(MangaFlagDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        List<MangaFlag> list = qb.build().list();
        if (list != null && !list.isEmpty()) {
            Boolean b = list.get(0).getFlagged();
            return b == null ? false : b;
        }
        return false;
    }

    /**
     * Same rule as isMangaFlagged, applied to the marked value.
     */
    public boolean isMangaMarked(String mangaId) {
        QueryBuilder<MangaFlag> qb = mangaFlagDao.queryBuilder();
        qb.where(MangaFlagDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        List<MangaFlag> list = qb.build().list();
        if (list != null && !list.isEmpty()) {
            Boolean b = list.get(0).getMarked();
            return b == null ? false : b;
        }
        return false;
    }

    /**
     * Creates the MangaFlag row on first use and then sets flagged. An existing row keeps its
     * marked and initialMarked values.
     */
    public void setMangaFlagged(String mangaId) {
        MangaFlag flag = getMangaFlag(mangaId);
        if (flag == null) {
            flag = new MangaFlag();
            flag.setMangaId(mangaId);
            // initialMarked is set only when setMangaFlagged creates the row; setMangaMarked
            // leaves it unset on the rows it creates.
            flag.setInitialMarked(false);
        }
        flag.setFlagged(true);
        mangaFlagDao.insertOrReplace(flag);
    }

    public void setMangaMarked(String mangaId) {
        MangaFlag flag = getMangaFlag(mangaId);
        if (flag == null) {
            flag = new MangaFlag();
            flag.setMangaId(mangaId);
        }
        flag.setMarked(true);
        mangaFlagDao.insertOrReplace(flag);
    }

    /**
     * Shared lookup for the flag methods: returns element 0 of the MangaId match or null.
     */
    public MangaFlag getMangaFlag(String mangaId) {
        QueryBuilder<MangaFlag> qb = mangaFlagDao.queryBuilder();
        qb.where(MangaFlagDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        List<MangaFlag> list = qb.build().list();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    public AutoPay getAutoPay(String mangaId) {
        QueryBuilder<AutoPay> qb = autoPayDao.queryBuilder();
        qb.where(AutoPayDao.Properties.MangaId.eq(mangaId), new WhereCondition[0]);
        List<AutoPay> list = qb.build().list();
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Defaults to enabled: with no AutoPay row, or a row whose enabled value is null, the result
     * is true. Only a stored false returns false.
     */
    public boolean isAutoPayEnabled(String mangaId) {
        AutoPay autoPay = getAutoPay(mangaId);
        return autoPay != null && autoPay.getEnabled() != null ? autoPay.getEnabled() : true;
    }

    /**
     * Reuses the existing row for the manga when there is one, so repeated calls keep a single
     * AutoPay per manga as long as only one was stored.
     */
    public void setAutoPay(String mangaId, boolean enabled) {
        AutoPay autoPay = getAutoPay(mangaId);
        if (autoPay == null) {
            autoPay = new AutoPay();
            autoPay.setMangaId(mangaId);
        }
        autoPay.setEnabled(enabled);
        autoPayDao.insertOrReplace(autoPay);
    }

    /**
     * A null or empty list does nothing, so stored settings stay as they are. Otherwise each
     * server entry updates the existing row for its mangaId or creates one, and all of them go to
     * autoPayDao.insertOrReplaceInTx in one call. Two entries with the same mangaId both end up in the batch.
     */
    public void saveAutoPays(List<ModelMangaAutoPay> payments) {
        if (payments != null && !payments.isEmpty()) {
            List<AutoPay> autoPays = new ArrayList<>();
            for (ModelMangaAutoPay pay : payments) {
                AutoPay autoPay = getAutoPay(pay.getMangaId());
                if (autoPay == null) {
                    autoPay = new AutoPay();
                    autoPay.setMangaId(pay.getMangaId());
                }
                autoPay.setEnabled(pay.isStatus());
                autoPays.add(autoPay);
            }
            autoPayDao.insertOrReplaceInTx(autoPays);
        }
    }

}
