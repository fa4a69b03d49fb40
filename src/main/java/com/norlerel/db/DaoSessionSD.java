/*
 * Follows the same session pattern as DaoSession for the "d" download schema, with three DAOs for
 * mangas, chapters and pages. Their configs come from the map that DaoMasterSD registers. Each
 * config is cloned and given this session's identity scope before its DAO is built and registered
 * by entity class, and clear empties all three caches.
 */
package com.norlerel.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the "d" database: download records of mangas, chapters and pages.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSessionSD extends AbstractDaoSession {

    private final DaoConfig mangaDetailBaseDaoConfig;
    private final DaoConfig chapterDaoConfig;
    private final DaoConfig chapterDetailDaoConfig;

    private final MangaDetailBaseDao mangaDetailBaseDao;
    private final ChapterDao chapterDao;
    private final ChapterDetailDao chapterDetailDao;

    public DaoSessionSD(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null, and clone then throws, if DaoMasterSD did not register
        // MangaDetailBaseDao. The registration lists of the two classes must therefore match.
        mangaDetailBaseDaoConfig = daoConfigMap.get(MangaDetailBaseDao.class).clone();
        mangaDetailBaseDaoConfig.initIdentityScope(type);

        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        chapterDetailDaoConfig = daoConfigMap.get(ChapterDetailDao.class).clone();
        chapterDetailDaoConfig.initIdentityScope(type);

        mangaDetailBaseDao = new MangaDetailBaseDao(mangaDetailBaseDaoConfig, this);
        chapterDao = new ChapterDao(chapterDaoConfig, this);
        chapterDetailDao = new ChapterDetailDao(chapterDetailDaoConfig, this);

        registerDao(MangaDetailBase.class, mangaDetailBaseDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(ChapterDetail.class, chapterDetailDao);
    }

    /**
     * Call this after the download tables change through raw SQL or another session; otherwise
     * loads may return cached objects with stale state.
     */
    public void clear() {
        mangaDetailBaseDaoConfig.clearIdentityScope();
        chapterDaoConfig.clearIdentityScope();
        chapterDetailDaoConfig.clearIdentityScope();
    }

    public MangaDetailBaseDao getMangaDetailBaseDao() {
        return mangaDetailBaseDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

    public ChapterDetailDao getChapterDetailDao() {
        return chapterDetailDao;
    }

}
