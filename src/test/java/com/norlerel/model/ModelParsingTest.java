package com.norlerel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlerel.db.Source;
import com.norlerel.model.comment.ModelComment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Server replies parsed the way the screens do (the envelope's "data" as text, then Gson, which
 * JsonUtils and CommUtils wrap), and the manga detail carried to the reader through an Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    private static final String DETAIL = "{\"code\":1000,\"data\":{\"mangaId\":\"m7\",\"name\":\"Blue\","
            + "\"author\":\"Ann\",\"cover\":\"http://127.0.0.1/c.jpg\",\"category\":\"Action\","
            + "\"description\":\"About\",\"state\":\"Ongoing\",\"readSpeed\":3,\"isFavorites\":true,"
            + "\"isComics\":true,\"sourceId\":4,\"sourceName\":\"S4\",\"timestamp\":\"1500\","
            + "\"contributor\":\"Bo\",\"tags\":[\"t1\",\"t2\"],\"msg\":{\"title\":\"Note\",\"content\":\"Moved\"},"
            + "\"comments\":[{\"id\":\"c1\",\"userNickName\":\"u1\",\"content\":\"hi\",\"isLike\":true,\"hotCount\":2}],"
            + "\"chapters\":[{\"index\":1,\"name\":\"One\",\"updateTime\":900,\"isPay\":false,\"isPaid\":false},"
            + "{\"index\":2,\"name\":\"Two\",\"updateTime\":0,\"isPay\":true,\"isPaid\":true}]}}";

    private static String data(String reply) throws Exception {
        return new JSONObject(reply).getString("data");
    }

    @Test
    public void parsesTheSourceList() throws Exception {
        String reply = "{\"code\":1000,\"data\":{\"version\":3,\"list\":[{\"id\":2,\"name\":\"S2\","
                + "\"country\":\"US\",\"bookCount\":120,\"description\":\"d\",\"homeType\":1,\"webSite\":\"w\"}]}}";
        ModelSource model = new Gson().fromJson(data(reply), ModelSource.class);
        assertEquals(3, model.getVersion());
        assertEquals(1, model.getList().size());
        Source source = model.getList().get(0);
        assertEquals(2, source.getId().intValue());
        assertEquals("S2", source.getName());
        assertEquals("US", source.getCountry());
        assertEquals(120L, source.getBookCount().longValue());
        assertEquals("d", source.getDescription());
        assertEquals(1, source.getHomeType().intValue());
        assertEquals("w", source.getWebSite());
    }

    @Test
    public void parsesAMangaDetailWithChaptersUnderBothNames() throws Exception {
        ModelMangaDetail detail = new Gson().fromJson(data(DETAIL), ModelMangaDetail.class);
        assertDetail(detail);
        com.norlerel.model.details.ModelMangaDetail newer = new Gson().fromJson(data(DETAIL),
                com.norlerel.model.details.ModelMangaDetail.class);
        List<com.norlerel.model.details.ModelChapter> chapters = newer.getChapters();
        assertEquals("Two", chapters.get(1).getName());
        assertTrue(chapters.get(1).isPay());
    }

    @Test
    public void parsesACommentList() throws Exception {
        String reply = "{\"code\":1000,\"data\":{\"nextPage\":true,\"timestamp\":\"77\",\"list\":[{\"id\":\"c9\","
                + "\"mangaId\":\"m7\",\"mangaName\":\"Blue\",\"mangaCover\":\"cv\",\"mangaChapterIndex\":\"2\","
                + "\"mangaChapterName\":\"Two\",\"author\":\"Ann\",\"userNickName\":\"u9\",\"userCover\":\"uc\","
                + "\"userType\":3,\"content\":\"nice\",\"isLike\":true,\"hotCount\":5,\"timestamp\":1234,"
                + "\"replyCount\":1,\"replyList\":[{\"userNickName\":\"r1\",\"content\":\"yes\"}]}]}}";
        JSONObject page = new JSONObject(data(reply));
        List<ModelComment> comments = new Gson().fromJson(page.getString("list"),
                new TypeToken<ArrayList<ModelComment>>() {}.getType());
        assertTrue(page.getBoolean("nextPage"));
        assertEquals(1, comments.size());
        ModelComment comment = comments.get(0);
        assertEquals("c9", comment.getId());
        assertEquals("m7", comment.getMangaId());
        assertEquals("Blue", comment.getMangaName());
        assertEquals("cv", comment.getMangaCover());
        assertEquals("2", comment.getMangaChapterIndex());
        assertEquals("Two", comment.getMangaChapterName());
        assertEquals("Ann", comment.getAuthor());
        assertEquals("u9", comment.getUserNickName());
        assertEquals("uc", comment.getUserCover());
        assertEquals(ModelComment.TYPE_AUTHOR, comment.getUserType());
        assertEquals("nice", comment.getContent());
        assertTrue(comment.isLike());
        assertEquals(5, comment.getHotCount());
        assertEquals(1234L, comment.getTimestamp());
        assertEquals(1, comment.getReplyCount());
        assertEquals("r1", comment.getReplyList().get(0).getUserNickName());
        assertEquals("yes", comment.getReplyList().get(0).getContent());
    }

    /**
     * The details screens put details.ModelMangaDetail under "manga_detail"; the reader and
     * download screens read a ModelMangaDetail from it.
     */
    @Test
    public void detailPutByTheDetailsScreensReachesTheReader() throws Exception {
        com.norlerel.model.details.ModelMangaDetail sent = new Gson().fromJson(data(DETAIL),
                com.norlerel.model.details.ModelMangaDetail.class);
        Intent intent = new Intent().putExtra("manga_detail", sent).putExtra("manga_chapter", 2);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setExtrasClassLoader(getClass().getClassLoader());

        ModelMangaDetail detail = received.getParcelableExtra("manga_detail");
        assertEquals(com.norlerel.model.details.ModelMangaDetail.class, detail.getClass());
        assertDetail(detail);
        assertEquals(2, received.getIntExtra("manga_chapter", 0));
        List<com.norlerel.model.details.ModelChapter> chapters = detail.getChapters();
        assertSame(com.norlerel.model.details.ModelChapter.class, chapters.get(0).getClass());
    }

    private static void assertDetail(ModelMangaDetail detail) {
        assertEquals("m7", detail.getMangaId());
        assertEquals("Blue", detail.getName());
        assertEquals("Ann", detail.getAuthor());
        assertEquals("http://127.0.0.1/c.jpg", detail.getCover());
        assertEquals("Action", detail.getCategory());
        assertEquals("About", detail.getDescription());
        assertEquals("Ongoing", detail.getState());
        assertEquals(3, detail.getReadSpeed());
        assertTrue(detail.isFavorites());
        assertTrue(detail.isComics());
        assertEquals(4, detail.getSourceId());
        assertEquals("S4", detail.getSourceName());
        assertEquals("1500", detail.getTimestamp());
        assertEquals("Bo", detail.getContributor());
        assertEquals(2, detail.getTags().size());
        assertEquals("t2", detail.getTags().get(1));
        assertEquals("Note", detail.getMsg().getTitle());
        assertEquals("Moved", detail.getMsg().getContent());
        assertEquals("c1", detail.getComments().get(0).getId());
        assertEquals("u1", detail.getComments().get(0).getUserNickName());
        assertTrue(detail.getComments().get(0).isLike());
        assertEquals(2, detail.getComments().get(0).getHotCount());
        List<ModelChapter> chapters = detail.getChapters();
        assertEquals(2, chapters.size());
        assertEquals(1, chapters.get(0).getIndex());
        assertEquals("One", chapters.get(0).getName());
        assertEquals(900L, chapters.get(0).getUpdateTime());
        assertFalse(chapters.get(0).isPay());
        assertEquals(2, chapters.get(1).getIndex());
        assertTrue(chapters.get(1).isPay());
        assertTrue(chapters.get(1).isPaid());
    }
}
