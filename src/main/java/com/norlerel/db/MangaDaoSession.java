package com.norlerel.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DBHelper's session of the "d" database, over the same DAOs as DaoSessionSD.
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class MangaDaoSession extends AbstractDaoSession {

    private final DaoConfig mangaDetailBaseDaoConfig;
    private final DaoConfig chapterDaoConfig;
    private final DaoConfig chapterDetailDaoConfig;

    private final MangaDetailBaseDao mangaDetailBaseDao;
    private final ChapterDao chapterDao;
    private final ChapterDetailDao chapterDetailDao;

    public MangaDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        mangaDetailBaseDaoConfig = daoConfigMap.get(MangaDetailBaseDao.class).clone();
        mangaDetailBaseDaoConfig.initIdentityScope(type);

        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        chapterDetailDaoConfig = daoConfigMap.get(ChapterDetailDao.class).clone();
        chapterDetailDaoConfig.initIdentityScope(type);

        mangaDetailBaseDao = new MangaDetailBaseDao(mangaDetailBaseDaoConfig);
        chapterDao = new ChapterDao(chapterDaoConfig);
        chapterDetailDao = new ChapterDetailDao(chapterDetailDaoConfig);

        registerDao(MangaDetailBase.class, mangaDetailBaseDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(ChapterDetail.class, chapterDetailDao);
    }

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
