/*
 * Gives one database connection a set of eleven DAOs that share the session's identity scope. The
 * constructor copies each DAO's config from the map DaoMaster built, sets up its cache, builds the
 * DAO against that config and registers it by entity class. The getters then hand out those same
 * DAO instances, and clear empties every cache at once. Sessions are made through
 * DaoMaster.newSession, which supplies the map this constructor expects.
 */
package com.norlerel.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the "offline" database: lists, favourites, history, search, sources, cache and flags.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the master's configs; each one holds the identity scope in
     * which the DAO of the same name below caches its entities.
     */
    private final DaoConfig hotsDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig latestDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig tagsDaoConfig;
    private final DaoConfig sourceDaoConfig;
    private final DaoConfig cacheDaoConfig;
    private final DaoConfig mangaFlagDaoConfig;
    private final DaoConfig hotSearchDaoConfig;
    private final DaoConfig issueDaoConfig;

    private final HotsDao hotsDao;
    private final HistoryDao historyDao;
    private final FavoriteDao favoriteDao;
    private final LatestDao latestDao;
    private final SearchHistoryDao searchHistoryDao;
    private final TagsDao tagsDao;
    private final SourceDao sourceDao;
    private final CacheDao cacheDao;
    private final MangaFlagDao mangaFlagDao;
    private final HotSearchDao hotSearchDao;
    private final IssueDao issueDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to AbstractDaoSession, which runs the session's generic entity calls
        // and transactions on it.
        super(db);

        // The config is cloned so that this session gets its own identity scope and shares no
        // cached entities with other sessions made from the same map. get returns null, and clone
        // then throws, if DaoMaster did not register HotsDao.
        hotsDaoConfig = daoConfigMap.get(HotsDao.class).clone();
        // With IdentityScopeType.Session the config caches loaded entities by key; with None it
        // keeps no cache.
        hotsDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        latestDaoConfig = daoConfigMap.get(LatestDao.class).clone();
        latestDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        tagsDaoConfig = daoConfigMap.get(TagsDao.class).clone();
        tagsDaoConfig.initIdentityScope(type);

        sourceDaoConfig = daoConfigMap.get(SourceDao.class).clone();
        sourceDaoConfig.initIdentityScope(type);

        cacheDaoConfig = daoConfigMap.get(CacheDao.class).clone();
        cacheDaoConfig.initIdentityScope(type);

        mangaFlagDaoConfig = daoConfigMap.get(MangaFlagDao.class).clone();
        mangaFlagDaoConfig.initIdentityScope(type);

        hotSearchDaoConfig = daoConfigMap.get(HotSearchDao.class).clone();
        hotSearchDaoConfig.initIdentityScope(type);

        issueDaoConfig = daoConfigMap.get(IssueDao.class).clone();
        issueDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is initialised, because each DAO keeps its
        // config and scope from construction on.
        hotsDao = new HotsDao(hotsDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        latestDao = new LatestDao(latestDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        tagsDao = new TagsDao(tagsDaoConfig, this);
        sourceDao = new SourceDao(sourceDaoConfig, this);
        cacheDao = new CacheDao(cacheDaoConfig, this);
        mangaFlagDao = new MangaFlagDao(mangaFlagDaoConfig, this);
        hotSearchDao = new HotSearchDao(hotSearchDaoConfig, this);
        issueDao = new IssueDao(issueDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic insert, update, delete and
        // load calls pick the right DAO from the object's class.
        registerDao(Hots.class, hotsDao);
        registerDao(History.class, historyDao);
        registerDao(Favorite.class, favoriteDao);
        registerDao(Latest.class, latestDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Tags.class, tagsDao);
        registerDao(Source.class, sourceDao);
        registerDao(Cache.class, cacheDao);
        registerDao(MangaFlag.class, mangaFlagDao);
        registerDao(HotSearch.class, hotSearchDao);
        registerDao(Issue.class, issueDao);
    }

    /**
     * Empties every identity scope so the next load reads fresh rows. Call it after rows change
     * through raw SQL or another session, because the caches do not see those changes.
     */
    public void clear() {
        hotsDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        favoriteDaoConfig.clearIdentityScope();
        latestDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        tagsDaoConfig.clearIdentityScope();
        sourceDaoConfig.clearIdentityScope();
        cacheDaoConfig.clearIdentityScope();
        mangaFlagDaoConfig.clearIdentityScope();
        hotSearchDaoConfig.clearIdentityScope();
        issueDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor, so every caller shares this instance and its
     * cache.
     */
    public HotsDao getHotsDao() {
        return hotsDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public LatestDao getLatestDao() {
        return latestDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public TagsDao getTagsDao() {
        return tagsDao;
    }

    public SourceDao getSourceDao() {
        return sourceDao;
    }

    public CacheDao getCacheDao() {
        return cacheDao;
    }

    public MangaFlagDao getMangaFlagDao() {
        return mangaFlagDao;
    }

    public HotSearchDao getHotSearchDao() {
        return hotSearchDao;
    }

    public IssueDao getIssueDao() {
        return issueDao;
    }

}
