/*
 * Keeps one shared manager over two local greenDAO SQLite databases. The database named offline
 * holds cached blobs, browsing and search history, favorites, sources, tags, hot lists and issues.
 * The database named d holds the download bookkeeping: one MangaDetailBase row per manga, one
 * Chapter row per chapter and one ChapterDetail row per content URL. getInstance builds the single
 * instance, and its constructor opens both sessions once and copies every DAO into fields that all
 * later calls share. Several favorite and history writes notify observers of favoriteUri or
 * historyUri through the ContentResolver. Download methods lock on the d session object and move
 * integer states (-2, -1, 0, 1, 2, 3, 4) between values on chapter and manga rows; the monitor is
 * reentrant, so these methods call each other while holding it.
 */
package com.norlerel.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.norlerel.db.Cache;
import com.norlerel.db.CacheDao;
import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDao;
import com.norlerel.db.ChapterDetail;
import com.norlerel.db.ChapterDetailDao;
import com.norlerel.db.DaoMaster;
import com.norlerel.db.DaoMasterSD;
import com.norlerel.db.DaoSession;
import com.norlerel.db.DaoSessionSD;
import com.norlerel.db.DatabaseContext;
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
import com.norlerel.db.MangaDetailBase;
import com.norlerel.db.MangaDetailBaseDao;
import com.norlerel.db.MangaFlagDao;
import com.norlerel.db.SearchHistory;
import com.norlerel.db.SearchHistoryDao;
import com.norlerel.db.Source;
import com.norlerel.db.SourceDao;
import com.norlerel.db.Tags;
import com.norlerel.db.TagsDao;
import com.norlerel.model.ModelChapter;
import com.norlerel.model.ModelChapterUrl;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MangaDbManager {

    /**
     * favoriteUri and historyUri are the only ones passed to notifyChange in this class:
     * saveFavorite, updateFavorite and removeFavorite notify the first, saveHistory and
     * clearHistory the second.
     */
    public static final Uri favoriteUri = Uri.parse("content://com.mangabooks.provide/favorite");
    public static final Uri historyUri = Uri.parse("content://com.mangabooks.provide/history");
    public static final Uri sourceUri = Uri.parse("content://com.mangabooks.provide/source");
    public static final Uri invitationUri = Uri.parse("content://com.mangabooks.provide/invitation");
    public static final Uri changeGenderUri = Uri.parse("content://com.mangabooks.provide/changeGender");
    public static final Uri msgUri = Uri.parse("content://com.mangabooks.provide/msg");
    public static final Uri accountChangeUri = Uri.parse("content://com.mangabooks.provide/accountChange");
    public static final Uri replyUri = Uri.parse("content://com.mangabooks.provide/reply");


    /**
     * Volatile so that the unlocked read in getInstance never sees a reference to a partly
     * constructed manager.
     */
    private static volatile MangaDbManager instance;

    /**
     * Application context, used for the ContentResolver notifications and for reading the token
     * through PreferenceUtils.
     */
    private Context context;
    /**
     * Master and session for the offline database; openMaster and openSession create them on first
     * use and return the same objects afterwards.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    /**
     * Master and session for the database d, opened through a DatabaseContext wrapper.
     * daoSessionSD is also the monitor every download method synchronizes on, so it has to be set
     * before any of them runs, which the constructor does.
     */
    private DaoMasterSD daoMasterSD;
    private DaoSessionSD daoSessionSD;
    /**
     * Fetched once in the constructor; all come from the offline session except
     * mangaDetailBaseDao, chapterDao and chapterDetailDao, which come from the d session.
     */
    private HotsDao hotsDao;
    private HistoryDao historyDao;
    private FavoriteDao favoriteDao;
    private LatestDao latestDao;
    private SearchHistoryDao searchHistoryDao;
    private TagsDao tagsDao;
    private SourceDao sourceDao;
    private CacheDao cacheDao;
    private MangaDetailBaseDao mangaDetailBaseDao;
    private ChapterDao chapterDao;
    private ChapterDetailDao chapterDetailDao;
    private MangaFlagDao mangaFlagDao;
    private HotSearchDao hotSearchDao;
    private IssueDao issueDao;

    /**
     * Opens the offline database only on the first call; later calls return the cached master and
     * ignore the context argument. The write methods in this class also go through the handle
     * opened here.
     */
    public DaoMaster openMaster(Context context) {
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "offline", null);
            SQLiteDatabase db = devOpenHelper.getReadableDatabase();
            daoMaster = new DaoMaster(db);
        }
        return daoMaster;
    }

    /**
     * Creates one session from the offline master and caches it, so every DAO taken from it
     * belongs to the same session.
     */
    public DaoSession openSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = openMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }


    /**
     * Same lazy pattern as openMaster, for the database d; the helper receives a DatabaseContext
     * built around the given context instead of the context itself.
     */
    private DaoMasterSD openSdMaster(Context context) {
        if (daoMasterSD == null) {
            DatabaseContext databaseContext = new DatabaseContext(context);
            DaoMasterSD.DevOpenHelper devOpenHelper = new DaoMasterSD.DevOpenHelper(databaseContext, "d", null);
            SQLiteDatabase db = devOpenHelper.getReadableDatabase();
            daoMasterSD = new DaoMasterSD(db);
        }
        return daoMasterSD;
    }

    /**
     * Builds the d session once; the object it returns is the lock used by all the download
     * methods.
     */
    private DaoSessionSD openSdSession(Context context) {
        if (daoSessionSD == null) {
            if (daoMasterSD == null) {
                daoMasterSD = openSdMaster(context);
            }
            daoSessionSD = daoMasterSD.newSession();
        }
        return daoSessionSD;
    }

    /**
     * Opens both sessions with the application context and copies each DAO into a field. The local
     * session variables shadow the fields, but openSession and openSdSession assign the fields
     * themselves, so daoSessionSD is non-null once construction ends.
     */
    private MangaDbManager(Context context) {
        DaoSession daoSession = openSession(context.getApplicationContext());
        DaoSessionSD daoSessionSD = openSdSession(context.getApplicationContext());

        hotsDao = daoSession.getHotsDao();
        historyDao = daoSession.getHistoryDao();
        favoriteDao = daoSession.getFavoriteDao();
        latestDao = daoSession.getLatestDao();
        searchHistoryDao = daoSession.getSearchHistoryDao();
        tagsDao = daoSession.getTagsDao();
        sourceDao = daoSession.getSourceDao();
        cacheDao = daoSession.getCacheDao();
        mangaDetailBaseDao = daoSessionSD.getMangaDetailBaseDao();
        chapterDao = daoSessionSD.getChapterDao();
        chapterDetailDao = daoSessionSD.getChapterDetailDao();
        mangaFlagDao = daoSession.getMangaFlagDao();
        hotSearchDao = daoSession.getHotSearchDao();
        issueDao = daoSession.getIssueDao();
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from building two managers. Only the first
     * caller's context is used; the argument is ignored on every later call.
     */
    public static MangaDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MangaDbManager.class) {
                if (instance == null) {
                    instance = new MangaDbManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Upserts a blob under a name. A null object returns at once and leaves any stored blob in
     * place. A row found by name has its blob replaced; otherwise a new row is created with the
     * key as its name.
     */
    public void saveCache(byte[] object, String key) {
        if (object == null) {
            return;
        }
        Cache ca = findCache(key);
        if (ca == null) {
            ca = new Cache();
            ca.setName(key);
        }
        ca.setObject(object);
        cacheDao.insertOrReplace(ca);
    }

    /**
     * First row whose Name equals key, or null. No order is set, so if several rows share a name,
     * which one is returned is not fixed.
     */
    public Cache findCache(String key) {
        QueryBuilder<Cache> qb = cacheDao.queryBuilder();
        qb.where(CacheDao.Properties.Name.eq(key));
        List<Cache> list = qb.build().list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Returns every stored row with no filter or sort; clearHots and clearLatest empty these
     * tables.
     */
    public List<Hots> loadHots() {
        QueryBuilder<Hots> query = hotsDao.queryBuilder();
        return query.build().list();
    }

    public List<Latest> loadLatest() {
        QueryBuilder<Latest> query = latestDao.queryBuilder();
        return query.build().list();
    }

    /**
     * Highest Id first.
     */
    public List<History> loadHistories() {
        QueryBuilder<History> builder = historyDao.queryBuilder();
        builder.orderDesc(HistoryDao.Properties.Id);
        return builder.build().list();
    }

    /**
     * Deletes every history row, then notifies historyUri observers so views built from
     * loadHistories can reload.
     */
    public void clearHistory() {
        historyDao.deleteAll();
        context.getContentResolver().notifyChange(historyUri, null);
    }

    /**
     * Keeps one row per manga and caps the table. An existing row for the same mangaId is deleted
     * first; otherwise findOldestHistory may hand back the lowest-Id row to drop. Example: with 60
     * rows and a new mangaId, the lowest-Id row goes and the insert brings the count back to 60.
     * With 59 rows nothing is dropped and the count becomes 60. Where the entry then sits in
     * loadHistories depends on the Id the passed object ends up with.
     */
    public void saveHistory(History history) {
        History h = findHistory(history.getMangaId());
        if (h != null) {
            historyDao.delete(h);
        } else {
            h = findOldestHistory();
            if (h != null) {
                historyDao.delete(h);
            }
        }
        historyDao.insertOrReplace(history);
        context.getContentResolver().notifyChange(historyUri, null);
    }

    /**
     * First row for mangaId with no ordering, or null.
     */
    public History findHistory(String mangaId) {
        QueryBuilder<History> builder = historyDao.queryBuilder();
        builder.where(HistoryDao.Properties.MangaId.eq(mangaId));
        List<History> list = builder.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null while the table holds fewer than 60 rows. At 60 or more it returns the row with
     * the smallest Id, which saveHistory then deletes.
     */
    public History findOldestHistory() {
        QueryBuilder<History> builder = historyDao.queryBuilder();
        builder.orderAsc(HistoryDao.Properties.Id);
        List<History> list = builder.build().list();
        if (list != null && list.size() >= 60) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Without a stored token, only rows flagged IsLocal are returned. With a token, rows flagged
     * IsLocal or carrying that token are returned. Example: for token "abc" the result holds the
     * local rows plus rows whose Token is abc, but not rows saved under another token. Newest
     * Timestamp comes first.
     */
    public List<Favorite> loadLocalFavorites() {
        QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
        String token = PreferenceUtils.getToken(context);
        if (TextUtils.isEmpty(token)) {
            builder.where(FavoriteDao.Properties.IsLocal.eq(true));
        } else {
            // whereOr joins the two conditions with OR, so a row needs only one of them.
            builder.whereOr(FavoriteDao.Properties.IsLocal.eq(true), FavoriteDao.Properties.Token.eq(token));
        }
        builder.orderDesc(FavoriteDao.Properties.Timestamp);
        return builder.build().list();
    }

    /**
     * Same filter and order as loadLocalFavorites, cut to the first 10 rows.
     */
    public List<Favorite> loadTopFavorites() {
        QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
        builder.limit(10);
        String token = PreferenceUtils.getToken(context);
        if (TextUtils.isEmpty(token)) {
            builder.where(FavoriteDao.Properties.IsLocal.eq(true));
        } else {
            builder.whereOr(FavoriteDao.Properties.IsLocal.eq(true), FavoriteDao.Properties.Token.eq(token));
        }
        builder.orderDesc(FavoriteDao.Properties.Timestamp);
        return builder.build().list();
    }

    /**
     * Stamps every favorite with the current token before one batch upsert, so loadLocalFavorites
     * finds them under that token. The token is read again for each item. No observers are
     * notified.
     */
    public void saveFavorites(List<Favorite> favorites) {
        int size = favorites.size();
        for (int i = 0; i < size; i++) {
            favorites.get(i).setToken(PreferenceUtils.getToken(context));
        }
        favoriteDao.insertOrReplaceInTx(favorites);
    }

    public List<Favorite> loadFavoritesToSync() {
        QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
        String token = PreferenceUtils.getToken(context);

        // A favorite needs syncing when it is local and its token differs from the current one; a
        // stored NULL token differs from any current token. If the current token is null,
        // notEq(null) matches no rows in SQL, so nothing is returned.
        WhereCondition tokenDiffers = token == null
                ? FavoriteDao.Properties.Token.notEq(token)
                : builder.or(FavoriteDao.Properties.Token.notEq(token), FavoriteDao.Properties.Token.isNull());
        builder.where(FavoriteDao.Properties.IsLocal.eq(true), tokenDiffers);
        // At most 300 rows and no offset, so a larger backlog comes back in full only if the
        // caller changes the returned rows before asking again.
        builder.limit(300);
        return builder.build().list();
    }

    /**
     * Deletes the first row with f's mangaId before the upsert, so a stored row with a different
     * key is not left beside the new one. Always returns true and then notifies favoriteUri.
     */
    public boolean saveFavorite(Favorite f) {
        Favorite fa = findFavorite(f.getMangaId());
        if (fa != null) {
            favoriteDao.delete(fa);
        }
        favoriteDao.insertOrReplace(f);
        context.getContentResolver().notifyChange(favoriteUri, null);
        return true;
    }

    /**
     * Upserts by primary key with no mangaId lookup, then notifies favoriteUri.
     */
    public void updateFavorite(Favorite favorite) {
        favoriteDao.insertOrReplace(favorite);
        context.getContentResolver().notifyChange(favoriteUri, null);
    }

    /**
     * When no row has this mangaId, returns false without notifying. Otherwise deletes the first
     * match, notifies favoriteUri and returns true.
     */
    public boolean removeFavorite(String mangaId) {
        Favorite f = findFavorite(mangaId);
        if (f != null) {
            favoriteDao.delete(f);
            context.getContentResolver().notifyChange(favoriteUri, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the rows with IsLocal false in one SQL delete, without loading them and without
     * notifying favoriteUri. A row whose IsLocal is NULL matches neither eq(true) nor eq(false) in
     * SQL, so it stays.
     */
    public void removeNonLocalFavorites() {
        QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
        builder.where(FavoriteDao.Properties.IsLocal.eq(false));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();

    }

    public void clearLatest() {
        latestDao.deleteAll();
    }

    public void clearHots() {
        hotsDao.deleteAll();
    }

    /**
     * Merges a fetched list into the table in one batch. For a mangaId already stored, only cover,
     * author, both chapter counts, timestamp and token come from the incoming item. ReadSpeed
     * keeps the larger value: local 12 against incoming 8 stays 12, and local 5 against 9 becomes
     * 9. Fields not listed, such as IsLocal, keep their local values. Unknown mangaIds are
     * inserted as given once the token is set. No observers are notified.
     */
    public void mergeFavorites(final List<Favorite> favorites) {
        int size = favorites.size();
        String token = PreferenceUtils.getToken(context);
        List<Favorite> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Favorite f = favorites.get(i);
            //如果已经存在则只更新部分信息
            Favorite local = findFavorite(f.getMangaId());
            if (local != null) {
                local.setCover(f.getCover());
                local.setToken(token);
                local.setAuthor(f.getAuthor());
                local.setLastChapterCount(f.getLastChapterCount());
                local.setChapterCount(f.getChapterCount());
                local.setReadSpeed(local.getReadSpeed() >= f.getReadSpeed() ? local.getReadSpeed() : f.getReadSpeed());
                local.setTimestamp(f.getTimestamp());
                list.add(local);
            } else {
                favorites.get(i).setToken(token);
                list.add(favorites.get(i));
            }
        }
        favoriteDao.insertOrReplaceInTx(list);
    }

    /**
     * One transaction for the whole list, unlike saveLatest.
     */
    public void saveHots(List<Hots> hots) {
        hotsDao.insertOrReplaceInTx(hots);
    }

    /**
     * Each row is upserted in its own call rather than in one transaction, so a failure partway
     * leaves the earlier rows stored.
     */
    public void saveLatest(List<Latest> latests) {
        int size = latests.size();
        for (int i = 0; i < size; i++) {
            latestDao.insertOrReplace(latests.get(i));
        }
    }

    /**
     * Shared by saveFavorite, removeFavorite and mergeFavorites to match rows by mangaId; returns
     * the first match or null.
     */
    public Favorite findFavorite(String mangaId) {
        QueryBuilder<Favorite> builder = favoriteDao.queryBuilder();
        builder.where(FavoriteDao.Properties.MangaId.eq(mangaId));
        List<Favorite> list = builder.build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Never returns null; an empty result is replaced with a new empty list.
     */
    public List<SearchHistory> loadSearchHistories() {
        QueryBuilder<SearchHistory> builder = searchHistoryDao.queryBuilder();
        // 采取先进后出的方式
        builder.orderDesc(SearchHistoryDao.Properties.Id);
        List<SearchHistory> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Deletes by the entity's key, so the object needs its key set, as rows from
     * loadSearchHistories have.
     */
    public void deleteSearchHistory(SearchHistory history) {
        searchHistoryDao.delete(history);
    }

    /**
     * Stores the trimmed keyword as a new row on every call with no duplicate check, so repeating
     * a search adds another entry. A null key throws NullPointerException at trim.
     */
    public void saveSearchKeyword(String key) {
        SearchHistory sh = new SearchHistory();
        sh.setName(key.trim());
        searchHistoryDao.insert(sh);
    }

    public void clearSearchHistory() {
        searchHistoryDao.deleteAll();
    }

    /**
     * Tags for one source; an empty result becomes a new empty list.
     */
    public List<Tags> loadTags(int sourceId) {
        QueryBuilder<Tags> builder = tagsDao.queryBuilder();
        builder.where(TagsDao.Properties.SourceId.eq(sourceId));
        List<Tags> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * All sources in ascending Index order, or a new empty list.
     */
    public List<Source> loadSources() {
        QueryBuilder<Source> builder = sourceDao.queryBuilder();
        builder.orderAsc(SourceDao.Properties.Index);
        List<Source> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * A null country is matched with IS NULL, because an SQL equality against NULL matches no row.
     * Any other value uses plain equality; both branches sort by Index.
     */
    public List<Source> loadSourcesByCountry(String country) {
        QueryBuilder<Source> builder = sourceDao.queryBuilder();
        if (country == null) {
            builder.where(SourceDao.Properties.Country.isNull());
        } else {
            builder.where(SourceDao.Properties.Country.eq(country));
        }
        builder.orderAsc(SourceDao.Properties.Index);
        List<Source> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Looks up by Id; returns null when absent.
     */
    public Source findSource(int sourceId) {
        QueryBuilder<Source> builder = sourceDao.queryBuilder();
        builder.where(SourceDao.Properties.Id.eq(sourceId));
        List<Source> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Replaces one source's tags. The existing rows are deleted, each new tag is given sourceId so
     * callers need not set it, then all are inserted. The delete and the insert run as two
     * separate transactions.
     */
    public void saveTags(int sourceId, List<Tags> tags) {
        //先移除所有该漫画来源的标签
        QueryBuilder<Tags> builder = tagsDao.queryBuilder();
        builder.where(TagsDao.Properties.SourceId.eq(sourceId));
        List<Tags> list = builder.build().list();
        if (list != null && !list.isEmpty()) {
            tagsDao.deleteInTx(list);
        }
        for (Tags t : tags) {
            t.setSourceId(sourceId);
        }
        tagsDao.insertInTx(tags);
    }

    /**
     * Replaces the whole source table: deleteAll first, then insert the given list.
     */
    public void saveSources(List<Source> sources) {
        sourceDao.deleteAll();
        sourceDao.insertInTx(sources);
    }

    /**
     * Ascending Id. Only a null result is replaced; an empty list is returned as it is.
     */
    public List<HotSearch> loadHotSearches() {
        QueryBuilder<HotSearch> builder = hotSearchDao.queryBuilder();
        builder.orderAsc(HotSearchDao.Properties.Id);
        List<HotSearch> list = builder.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Full replace: deleteAll, then one batch upsert.
     */
    public void saveHotSearches(List<HotSearch> list) {
        hotSearchDao.deleteAll();
        hotSearchDao.insertOrReplaceInTx(list);
    }

    /**
     * Full replace, same pattern as saveHotSearches.
     */
    public void saveIssues(List<Issue> issues) {
        issueDao.deleteAll();
        issueDao.insertOrReplaceInTx(issues);
    }

    /**
     * Same pattern as loadHotSearches.
     */
    public List<Issue> loadIssues() {
        QueryBuilder<Issue> builder = issueDao.queryBuilder();
        builder.orderAsc(IssueDao.Properties.Id);
        List<Issue> list = builder.build().list();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Adds chapters to the download task of one manga. updateTaskCount first creates or updates
     * the MangaDetailBase row and adds cs.size() to its task number. buildChapter then turns each
     * item into a Chapter in state 3, reusing an existing row for the same index so its name and
     * read flag are kept. All chapters are written in one transaction.
     */
    public void saveChapters(ModelMangaDetail detail, List<ModelChapter> cs) {
        // The lock serializes this with every other download method, so the count update and the
        // chapter writes do not interleave with a pause or reset on another thread.
        synchronized (daoSessionSD) {
            int size = cs.size();
            //任务数量
            updateTaskCount(detail, size);

            List<Chapter> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ModelChapter mc = cs.get(i);
                list.add(buildChapter(detail.getMangaId(), mc.getIndex(), mc.getName()));
            }
            chapterDao.insertOrReplaceInTx(list);
        }
    }

    /**
     * Records chapters that have no row yet, in state -1 and unread, so loadModelChapters lists
     * them without adding them to the task. Existing rows are left untouched. updateTaskCount
     * still receives the full list size and moves the manga to state 3 unless it is at 2. Example:
     * 10 items of which 4 are new insert 4 rows while the task number grows by 10.
     */
    public void saveNewChapters(ModelMangaDetail detail, List<ModelChapter> cs) {
        synchronized (daoSessionSD){
            int size = cs.size();
            updateTaskCount(detail, size);

            List<Chapter> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ModelChapter mc = cs.get(i);
                if (findChapter(detail.getMangaId(), mc.getIndex()) == null) {
                    Chapter c = new Chapter();
                    c.setMangaId(detail.getMangaId());
                    c.setChapterIndex(mc.getIndex());
                    c.setChapterName(mc.getName());
                    c.setIsRead(false);
                    c.setDownloadState(-1);
                    list.add(c);
                }
            }
            chapterDao.insertOrReplaceInTx(list);
        }
    }

    /**
     * Ensures a MangaDetailBase row exists (created in state -1 with TaskTime 0 when missing) and
     * that a Chapter row exists for index. A new chapter is created already marked read; an
     * existing one keeps its read flag and name. Either way the chapter's state ends at -1, so
     * calling this on a downloaded chapter takes it out of the download set.
     */
    public void saveChapter(ModelMangaDetail detail, int index, String name) {
        synchronized (daoSessionSD) {
            MangaDetailBase mdb = findMangaDetail(detail.getMangaId());
            if (mdb == null) {
                mdb = new MangaDetailBase();
                mdb.setMangaId(detail.getMangaId());
                mdb.setName(detail.getName());
                mdb.setAuthor(detail.getAuthor());
                mdb.setCategory(detail.getCategory());
                mdb.setDescription(detail.getDescription());
                mdb.setFavorites(detail.isFavorites());
                mdb.setState(detail.getState());
                mdb.setCover(detail.getCover());
                mdb.setReadSpeed(detail.getReadSpeed());
                mdb.setTaskTime(0L);
                mdb.setDownloadState(-1);
                mangaDetailBaseDao.insertOrReplace(mdb);
            }

            Chapter c = findChapter(detail.getMangaId(), index);

            if (c == null) {
                c = new Chapter();
                c.setMangaId(detail.getMangaId());
                c.setChapterIndex(index);
                c.setChapterName(name);
                c.setIsRead(true);
            }
            c.setDownloadState(-1);
            chapterDao.insertOrReplaceInTx(c);
        }
    }

    /**
     * Chapters in the task, meaning any state other than -1, in ascending index order; never null.
     */
    public List<Chapter> loadPendingChapters(String mangaId) {
        synchronized (daoSessionSD){
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.DownloadState.notEq(-1),
                    ChapterDao.Properties.MangaId.eq(mangaId)
            ).orderAsc(ChapterDao.Properties.ChapterIndex);
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Replaces the content URL rows of one chapter. A null or empty list returns before anything
     * is deleted, so existing rows stay. Each URL gets ContentIndex equal to its list position and
     * state 0: three URLs become indices 0, 1 and 2. The old rows are found through
     * loadChapterDetails, which re-enters the same lock.
     */
    public void saveChapterUrls(String mangaId, int chapterIndex, List<ModelChapterUrl> urls) {
        synchronized (daoSessionSD) {
            if (urls == null || urls.isEmpty()) {
                return;
            }
            //先移除原先已有的
            List<ChapterDetail> detailList = loadChapterDetails(mangaId, chapterIndex);
            if (detailList != null && !detailList.isEmpty()) {
                chapterDetailDao.deleteInTx(detailList);
            }

            List<ChapterDetail> list = new ArrayList<>();

            int size = urls.size();
            for (int i = 0; i < size; i++) {
                ModelChapterUrl url = urls.get(i);
                ChapterDetail detail = new ChapterDetail();
                detail.setMangaId(mangaId);
                detail.setChapterIndex(chapterIndex);
                detail.setContentIndex(i);
                detail.setDownloadState(0);
                detail.setContentUrl(url.getSrc());
                list.add(detail);
            }
            chapterDetailDao.insertOrReplaceInTx(list);
        }
    }


    /**
     * Takes no lock itself, so the caller holds the daoSessionSD lock, as saveChapters does.
     * Returns the existing row for the index or a new unread one, with state 3 set but not yet
     * saved.
     */
    Chapter buildChapter(String mangaId, int chapterIndex, String chapterName) {
        Chapter c = findChapter(mangaId, chapterIndex);

        if (c == null) {
            c = new Chapter();
            c.setMangaId(mangaId);
            c.setChapterIndex(chapterIndex);
            c.setChapterName(chapterName);
            c.setIsRead(false);
        }
        // Set even on an existing row, so re-adding a chapter that reached state 1 puts it back to
        // 3.
        c.setDownloadState(3);
        return c;
    }

    /**
     * Unlocked lookup used by buildChapter, saveNewChapters and saveChapter while they hold the
     * lock; getChapter is the locked public version. First match or null.
     */
    Chapter findChapter(String mangaId, int chapterIndex) {
        QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
        builder.where(
                ChapterDao.Properties.MangaId.eq(mangaId),
                ChapterDao.Properties.ChapterIndex.eq(chapterIndex)
        );
        List<Chapter> list = builder.build().list();
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * First MangaDetailBase for mangaId, or null. Methods already holding the lock can call it
     * because Java monitors are reentrant.
     */
    public MangaDetailBase findMangaDetail(String mangaId) {
        synchronized (daoSessionSD){
            QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
            builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
            List<MangaDetailBase> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
    }

    /**
     * Runs under the caller's lock. A missing manga row is built from detail with task number
     * count and success 0. An existing row adds count, treating a null task number as 0: 5 stored
     * plus count 3 gives 8. TaskTime becomes the current time, which places the manga later in
     * findNextMangaId's ascending order and earlier in loadUnfinishedMangas' descending order.
     */
    void updateTaskCount(ModelMangaDetail detail, int count) {
        MangaDetailBase mdb = findMangaDetail(detail.getMangaId());
        if (mdb == null) {
            mdb = new MangaDetailBase();
            mdb.setMangaId(detail.getMangaId());
            mdb.setName(detail.getName());
            mdb.setAuthor(detail.getAuthor());
            mdb.setCategory(detail.getCategory());
            mdb.setDescription(detail.getDescription());
            mdb.setFavorites(detail.isFavorites());
            mdb.setState(detail.getState());
            mdb.setCover(detail.getCover());
            mdb.setReadSpeed(detail.getReadSpeed());
            mdb.setTaskDetailNumber(count);
            mdb.setSuccessNumber(0);
        } else {
            mdb.setTaskDetailNumber(mdb.getTaskDetailNumber() != null ? count + mdb.getTaskDetailNumber() : count);
        }
        mdb.setTaskTime(System.currentTimeMillis());
        // A manga at state 2 keeps it; any other state, including -1 left by saveChapter or 4 from
        // a pause, becomes 3.
        if (mdb.getDownloadState() != 2) {
            mdb.setDownloadState(3);
        }
        mangaDetailBaseDao.insertOrReplace(mdb);
    }

    /**
     * Among mangas in state 2 or 3, returns the one with the smallest TaskTime; returns null when
     * none is in either state.
     */
    public String findNextMangaId() {
        synchronized (daoSessionSD) {
            QueryBuilder<MangaDetailBase> mangaDetailBaseBuilder = mangaDetailBaseDao.queryBuilder();
            mangaDetailBaseBuilder.whereOr(
                    MangaDetailBaseDao.Properties.DownloadState.eq(2),
                    MangaDetailBaseDao.Properties.DownloadState.eq(3))
                    .orderAsc(MangaDetailBaseDao.Properties.TaskTime);
            List<MangaDetailBase> list = mangaDetailBaseBuilder.build().list();
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0).getMangaId();
        }
    }

    /**
     * Folds the states of one manga's chapters into one value. An empty mangaId, or no chapter in
     * state 2, 3, 0 or 4, gives 1. Otherwise the loop keeps the highest-priority state seen, and a
     * 2 ends it at once. Example: states 4, 0, 3 in index order give 4, then 0 (0 overrides 4),
     * then 3, so the result is 3.
     */
    public int getDownloadStatus(String mangaId) {
        synchronized (daoSessionSD) {
            if (TextUtils.isEmpty(mangaId)) {
                return 1;
            }
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(2),
                            ChapterDao.Properties.DownloadState.eq(3),
                            ChapterDao.Properties.DownloadState.eq(0),
                            ChapterDao.Properties.DownloadState.eq(4)
                    ),
                    ChapterDao.Properties.MangaId.eq(mangaId)
            ).orderAsc(ChapterDao.Properties.ChapterIndex);

            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                return 1;
            }
            int size = list.size();
            // 按优先级汇总章节状态: 2 > 3 > 0 > 4, 都没有则为 1
            int downloadState = 1;
            for (int i = 0; i < size; i++) {
                if (list.get(i).getDownloadState() == 2) {
                    downloadState = 2;
                    break;
                } else if (list.get(i).getDownloadState() == 3) {
                    downloadState = 3;
                } else if (list.get(i).getDownloadState() == 0) {
                    if (downloadState != 3) {
                        downloadState = 0;
                    }
                } else if (list.get(i).getDownloadState() == 4) {
                    // A 4 takes effect only while the running value is still 1 or already 4.
                    if (downloadState == 3 || downloadState == 0) {
                        continue;
                    } else {
                        downloadState = 4;
                    }
                }
            }
            return downloadState;
        }
    }

    /**
     * All content rows of one chapter, with no ordering; the query result is returned as it is,
     * with no empty-list substitution.
     */
    public List<ChapterDetail> loadChapterDetails(String mangaId, int chapterIndex) {
        synchronized (daoSessionSD) {
            QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
            builder.where(
                    ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex)
            );
            return builder.build().list();
        }
    }

    /**
     * Only content rows in state 1. Rows created by saveChapterUrls start at 0, so only a later
     * state change makes them match here.
     */
    public List<ChapterDetail> loadDownloadingDetails(String mangaId, int chapterIndex) {
        synchronized (daoSessionSD) {
            QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
            builder.where(
                    ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                    ChapterDetailDao.Properties.DownloadState.eq(1)
            );
            return builder.build().list();
        }
    }

    /**
     * Updates the first matching chapter by primary key. When the chapter has no row, nothing
     * happens and no row is created.
     */
    public void setChapterDownloadState(String mangaId, int chapterIndex, int state) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.ChapterIndex.eq(chapterIndex)
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                Chapter c = list.get(0);
                c.setDownloadState(state);
                chapterDao.update(c);
            }
        }
    }

    /**
     * Same pattern as setChapterDownloadState, for the single content row found by chapter and
     * ContentIndex.
     */
    public void setContentDownloadState(String mangaId, int chapterIndex, int contentIndex, int state) {
        synchronized (daoSessionSD){
            QueryBuilder<ChapterDetail> builder = chapterDetailDao.queryBuilder();
            builder.where(
                    ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex),
                    ChapterDetailDao.Properties.ContentIndex.eq(contentIndex)
            );
            List<ChapterDetail> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                ChapterDetail cd = list.get(0);
                cd.setDownloadState(state);
                chapterDetailDao.update(cd);
            }
        }
    }

    /**
     * An empty mangaId returns early. Otherwise the first matching row gets the new state and is
     * written back with insertOrReplace; a missing row is not created.
     */
    public void setMangaDownloadState(String mangaId, int state) {
        synchronized (daoSessionSD){
            if (TextUtils.isEmpty(mangaId)) {
                return;
            }

            QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
            builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
            List<MangaDetailBase> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                MangaDetailBase mb = list.get(0);
                mb.setDownloadState(state);
                mangaDetailBaseDao.insertOrReplace(mb);
            }
        }
    }

    /**
     * Overwrites state, success count and task count together, so the task number accumulated by
     * updateTaskCount is replaced, not added to.
     */
    public void setMangaTaskState(String mangaId, int state, int success, int task) {
        synchronized (daoSessionSD){
            if (TextUtils.isEmpty(mangaId)) {
                return;
            }

            QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
            builder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
            List<MangaDetailBase> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                MangaDetailBase mb = list.get(0);
                mb.setDownloadState(state);
                mb.setSuccessNumber(success);
                mb.setTaskDetailNumber(task);
                mangaDetailBaseDao.insertOrReplace(mb);
            }
        }

    }

    /**
     * 漫画已完整下载的章节数量
     */
    public int countDownloadedChapters(String mangaId) {
        // Loads the matching rows and returns the list size, or 0 for none; the ordering does not
        // change the count.
        synchronized (daoSessionSD){
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.DownloadState.eq(1),
                    ChapterDao.Properties.MangaId.eq(mangaId)
            ).orderAsc(ChapterDao.Properties.ChapterIndex);

            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                return 0;
            }
            int size = list.size();
            return size;
        }
    }

    /**
     * 漫画加入下载任务的章节数量
     */
    public int countUndownloadedChapters(String mangaId) {
        // Counts every chapter not in state -1, finished ones in state 1 included. Example: states
        // 1, 1, 3, -1 give 3 here and 2 from countDownloadedChapters.
        synchronized (daoSessionSD){
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.notEq(-1)
            ).orderAsc(ChapterDao.Properties.ChapterIndex);
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                return 0;
            }
            int size = list.size();
            return size;
        }
    }


    /**
     * 加载下载列表中的漫画
     */
    public List<MangaDetailBase> loadUnfinishedMangas() {
        // Mangas whose state is not -1, latest TaskTime first. For each one the success and task
        // numbers are recomputed from chapter rows through the two count methods, which re-enter
        // the lock. The new values are set on the returned objects only and are not written to the
        // database.
        synchronized (daoSessionSD) {
            QueryBuilder<MangaDetailBase> builder = mangaDetailBaseDao.queryBuilder();
            builder.where(MangaDetailBaseDao.Properties.DownloadState.notEq(-1))
                    .orderDesc(MangaDetailBaseDao.Properties.TaskTime);
            List<MangaDetailBase> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                return list;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MangaDetailBase mangaDetailBase = list.get(i);
                int successNumber = countDownloadedChapters(mangaDetailBase.getMangaId());
                mangaDetailBase.setSuccessNumber(successNumber);
                mangaDetailBase.setTaskDetailNumber(countUndownloadedChapters(mangaDetailBase.getMangaId()));
            }
            return list;
        }
    }

    /**
     * Takes a manga fully out of the download set. Every chapter row stays but is set to -1, every
     * content row is deleted, and then the manga row goes to -1 through setMangaDownloadState
     * under the same reentrant lock. Chapter names and read flags are kept.
     */
    public void resetMangaDownloads(String mangaId) {
        synchronized (daoSessionSD){
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId)
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Chapter c = list.get(i);
                    c.setDownloadState(-1);
                }
                chapterDao.updateInTx(list);
            }

            QueryBuilder<ChapterDetail> detailBuilder = chapterDetailDao.queryBuilder();
            detailBuilder.where(
                    ChapterDetailDao.Properties.MangaId.eq(mangaId)
            );
            List<ChapterDetail> query = detailBuilder.build().list();
            if (!(query == null || query.isEmpty())) {
                // Content rows are deleted, not reset, so loadChapterDetails returns an empty list
                // for this manga until saveChapterUrls stores URLs again.
                chapterDetailDao.deleteInTx(query);
            }

            setMangaDownloadState(mangaId, -1);
        }
    }

    /**
     * Per-chapter form of resetMangaDownloads. The manga row's state and counts are left as they
     * are.
     */
    public void resetChapterDownload(String mangaId, int chapterIndex) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.ChapterIndex.eq(chapterIndex)
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Chapter c = list.get(i);
                    c.setDownloadState(-1);
                }
                chapterDao.updateInTx(list);
            }

            QueryBuilder<ChapterDetail> detailBuilder = chapterDetailDao.queryBuilder();
            detailBuilder.where(
                    ChapterDetailDao.Properties.MangaId.eq(mangaId),
                    ChapterDetailDao.Properties.ChapterIndex.eq(chapterIndex)
            );
            List<ChapterDetail> query = detailBuilder.build().list();
            if (!(query == null || query.isEmpty())) {
                chapterDetailDao.deleteInTx(query);
            }
        }
    }

    /**
     * When no chapter of the manga is in state 2 or 3, the manga row is set to 0; if any chapter
     * is, nothing changes. The row is written with update, so it has to exist already, which the
     * lookup checks.
     */
    public void resetMangaIfIdle(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> chapterQueryBuilder = chapterDao.queryBuilder();
            WhereCondition cBuilder = chapterQueryBuilder.or(
                    ChapterDao.Properties.DownloadState.eq(2),
                    ChapterDao.Properties.DownloadState.eq(3)
            );
            chapterQueryBuilder.where(ChapterDao.Properties.MangaId.eq(mangaId), cBuilder);

            List<Chapter> chapters = chapterQueryBuilder.build().list();
            if (chapters == null || chapters.isEmpty()) {
                QueryBuilder<MangaDetailBase> mdbBuilder = mangaDetailBaseDao.queryBuilder();
                mdbBuilder.where(MangaDetailBaseDao.Properties.MangaId.eq(mangaId));
                List<MangaDetailBase> list = mdbBuilder.build().list();
                if (list != null && !list.isEmpty()) {
                    list.get(0).setDownloadState(0);
                    mangaDetailBaseDao.update(list.get(0));
                }
            }
        }
    }

    /**
     * Moves chapters in state 2, 3 or 4 to 0; chapters in -1, 1 or -2 are untouched. The manga row
     * is left alone, and resetAllUnfinished sets it separately.
     */
    public void resetChaptersToPending(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(2),
                            ChapterDao.Properties.DownloadState.eq(3),
                            ChapterDao.Properties.DownloadState.eq(4)
                    )
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i).getDownloadState() != -1) {
                        list.get(i).setDownloadState(0);
                    }
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Puts chapters in state 0, 4 or -2 into state 3; countIdleChapters counts the same three
     * states. The manga row is not changed, and findNextMangaId selects only mangas whose own
     * state is 2 or 3.
     */
    public void queueChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(0),
                            ChapterDao.Properties.DownloadState.eq(4),
                            ChapterDao.Properties.DownloadState.eq(-2)
                    )
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (list.get(i).getDownloadState() != 2) {
                        list.get(i).setDownloadState(3);
                    }
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Moves this manga's chapters from 2 or 3 to 4 and leaves the manga row untouched.
     */
    public void pauseDownloadingChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(2),
                            ChapterDao.Properties.DownloadState.eq(3)
                    )
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setDownloadState(4);
                }
                chapterDao.updateInTx(list);
            }
        }
    }

    /**
     * Moves every chapter and every manga row in state 2 or 3 to 4, across all mangas, in two
     * separate transactions.
     */
    public void pauseAllDownloads() {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.whereOr(
                    ChapterDao.Properties.DownloadState.eq(2),
                    ChapterDao.Properties.DownloadState.eq(3)
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setDownloadState(4);
                }
                chapterDao.updateInTx(list);
            }

            QueryBuilder<MangaDetailBase> mBuilder = mangaDetailBaseDao.queryBuilder();
            mBuilder.whereOr(
                    MangaDetailBaseDao.Properties.DownloadState.eq(2),
                    MangaDetailBaseDao.Properties.DownloadState.eq(3)
            );
            List<MangaDetailBase> mangaDetailBases = mBuilder.build().list();
            if (!(mangaDetailBases == null || mangaDetailBases.isEmpty())) {
                int size = mangaDetailBases.size();
                for (int i = 0; i < size; i++) {
                    mangaDetailBases.get(i).setDownloadState(4);
                }
                mangaDetailBaseDao.updateInTx(mangaDetailBases);
            }
        }
    }

    /**
     * Moves all rows in state 4 back to 3, for chapters and for mangas. A chapter paused from 2
     * therefore resumes at 3, not 2, and resumed mangas become visible to findNextMangaId again.
     */
    public void resumeAllPaused() {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(ChapterDao.Properties.DownloadState.eq(4));
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    list.get(i).setDownloadState(3);
                }
                chapterDao.updateInTx(list);
            }

            QueryBuilder<MangaDetailBase> mBuilder = mangaDetailBaseDao.queryBuilder();
            mBuilder.where(MangaDetailBaseDao.Properties.DownloadState.eq(4));
            List<MangaDetailBase> mangaDetailBases = mBuilder.build().list();
            if (!(mangaDetailBases == null || mangaDetailBases.isEmpty())) {
                int size = mangaDetailBases.size();
                for (int i = 0; i < size; i++) {
                    mangaDetailBases.get(i).setDownloadState(3);
                }
                mangaDetailBaseDao.updateInTx(mangaDetailBases);
            }
        }
    }

    /**
     * Names and indexes of all the manga's chapters in ascending index order, whatever their
     * download state; never null.
     */
    public List<ModelChapter> loadModelChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(ChapterDao.Properties.MangaId.eq(mangaId));
            builder.orderAsc(ChapterDao.Properties.ChapterIndex);
            List<Chapter> query = builder.build().list();
            List<ModelChapter> list = new ArrayList<>();
            if (query != null && !query.isEmpty()) {
                for (Chapter c : query) {
                    ModelChapter mc = new ModelChapter();
                    mc.setName(c.getChapterName());
                    mc.setIndex(c.getChapterIndex());
                    list.add(mc);
                }
            }
            return list;
        }
    }

    /**
     * Locked counterpart of findChapter for callers outside the class; first match or null.
     */
    public Chapter getChapter(String mangaId, int chapterIndex) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.ChapterIndex.eq(chapterIndex)
            );
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                return null;
            }
            return list.get(0);
        }
    }

    /**
     * Sets the read flag on every existing row for this index in one transaction and leaves their
     * download state alone. When no row exists, saveChapter creates the manga row if needed and a
     * chapter already marked read in state -1, re-entering the lock.
     */
    public void markChapterRead(ModelMangaDetail detail, int index, String name) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(detail.getMangaId()),
                    ChapterDao.Properties.ChapterIndex.eq(index)
            );
            List<Chapter> list = builder.build().list();
            if (!(list == null || list.isEmpty())) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Chapter c = list.get(i);
                    c.setIsRead(true);
                }
                chapterDao.updateInTx(list);
            } else {
                saveChapter(detail, index, name);
            }
        }
    }

    /**
     * Indexes of read chapters in ascending order. The condition compares with 1 because SQLite
     * has no boolean type and greenDAO stores booleans as 0 and 1.
     */
    public List<Integer> loadReadIndexes(String mangaId) {
        synchronized (daoSessionSD) {
            List<Integer> indexes = new ArrayList<>();
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.IsRead.eq(1)
            )
                    .orderAsc(ChapterDao.Properties.ChapterIndex);
            List<Chapter> list = builder.build().list();
            if (list != null && !list.isEmpty()) {
                for (Chapter c : list) {
                    indexes.add(c.getChapterIndex());
                }
            }
            return indexes;
        }
    }

    /**
     * State 1 is what countDownloadedChapters counts as fully downloaded.
     */
    public List<Integer> loadDownloadedIndexes(String mangaId) {
        // No order is set, so the indexes do not come back in a guaranteed sequence.
        synchronized (daoSessionSD) {
            List<Integer> indexes = new ArrayList<>();
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.eq(1)
            );
            List<Chapter> query = builder.build().list();
            if (query != null && !query.isEmpty()) {
                for (Chapter c : query) {
                    indexes.add(c.getChapterIndex());
                }
            }
            return indexes;
        }
    }

    /**
     * Same filter as loadDownloadedIndexes, returning the rows themselves, unordered; never null.
     */
    public List<Chapter> loadDownloadedChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.eq(1)
            );
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Counts chapters in state 2 or 3, the same set that loadActiveChapters returns and
     * pauseDownloadingChapters moves to 4.
     */
    public int countActiveChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(2),
                            ChapterDao.Properties.DownloadState.eq(3)
                    )
            );
            List<Chapter> list = builder.build().list();
            int count = 0;
            if (!(list == null || list.isEmpty())) {
                count = list.size();
            }
            return count;
        }
    }

    /**
     * Counts chapters in state 0, 4 or -2, exactly the set that queueChapters moves to 3.
     */
    public int countIdleChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(0),
                            ChapterDao.Properties.DownloadState.eq(4),
                            ChapterDao.Properties.DownloadState.eq(-2)
                    )
            );
            List<Chapter> list = builder.build().list();
            int count = 0;
            if (!(list == null || list.isEmpty())) {
                count = list.size();
            }
            return count;
        }
    }

    /**
     * Chapters in state 2 or 3, ascending by index; never null.
     */
    public List<Chapter> loadActiveChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    builder.or(
                            ChapterDao.Properties.DownloadState.eq(2),
                            ChapterDao.Properties.DownloadState.eq(3)
                    )
            );
            builder.orderAsc(ChapterDao.Properties.ChapterIndex);
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * State 0 only, unordered; never null.
     */
    public List<Chapter> loadWaitingChapters(String mangaId) {
        synchronized (daoSessionSD){
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.eq(0)
            );
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * State 4, the value the pause methods set; unordered and never null.
     */
    public List<Chapter> loadPausedChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.eq(4)
            );
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * State -2 only, unordered; never null.
     */
    public List<Chapter> loadFailedChapters(String mangaId) {
        synchronized (daoSessionSD) {
            QueryBuilder<Chapter> builder = chapterDao.queryBuilder();
            builder.where(
                    ChapterDao.Properties.MangaId.eq(mangaId),
                    ChapterDao.Properties.DownloadState.eq(-2)
            );
            List<Chapter> list = builder.build().list();
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    /**
     * Scans every manga row. Rows in state 4, 2 or 3 are set to 0 one at a time, and their
     * chapters in state 2, 3 or 4 go to 0 through resetChaptersToPending. Manga rows in any other
     * state are left unchanged.
     */
    public void resetAllUnfinished() {
        synchronized (daoSessionSD) {
            List<MangaDetailBase> list = mangaDetailBaseDao.queryBuilder().build().list();
            if (list == null || list.isEmpty()) {
                return;
            }
            for (MangaDetailBase mb : list) {
                if (mb.getDownloadState() == 4 ||
                        mb.getDownloadState() == 2 ||
                        mb.getDownloadState() == 3) {
                    mb.setDownloadState(0);
                    mangaDetailBaseDao.insertOrReplace(mb);
                    resetChaptersToPending(mb.getMangaId());
                }
            }
        }
    }
}
