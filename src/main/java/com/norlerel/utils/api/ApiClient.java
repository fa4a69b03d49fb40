/*
 * Exposes one method per backend endpoint on a single shared instance. Each method reduces to a
 * postForm, postJson or getNormal call from HttpRequest2, so every call uses the same
 * HandlerThread, headers and response handling. Most methods only pack their arguments into a form
 * map under the server's field names. The feedback, report and log uploads instead send a JSON
 * array and wrap the caller's callback. On any error except code 1005, or when there is no
 * network, they hand the array to FileUtils.appendFeedbackLog under a category name such as
 * "feedback", "tipOff" or "log".
 */
package com.norlerel.utils.api;

import android.content.Context;

import com.norlerel.db.Issue;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client facade delegating to {@link HttpRequest2}.
 */
public class ApiClient extends HttpRequest2 {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Declared volatile so that double-checked getInstance never hands another thread a partly
     * built object.
     */
    private static volatile ApiClient instance;
    /**
     * Kept as a separate field because the parent's context field is private; both hold the
     * application context.
     */
    private Context appContext2;

    private ApiClient(Context context) {
        super(context.getApplicationContext());
        appContext2 = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever they pass.
     * Storing the application context keeps no Activity alive.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Despite the get prefix this POSTs a form, as almost every method here does; only
     * checkUpgrade and getByUrl use GET.
     */
    public void getCategoryList(Map<String, Object> params, ResultCallback callback) {
        postForm("api/category/list", params, callback);
    }

    public void postByPath(String path, Map<String, Object> params, ResultCallback callback) {
        postForm(path, params, callback);
    }

    public void getPopularBookList(Map<String, Object> params, ResultCallback callback) {
        postForm("api/v2/book/popular/list", params, callback);
    }

    /**
     * The only call that sends the qtoken header. postFormWithQtoken converts each value in params
     * with String.valueOf.
     */
    public void login(Map<String, Object> params, String qtoken, ResultCallback callback) {
        postFormWithQtoken("api/user/login", qtoken, params, callback);
    }

    /**
     * Sends {"bookList":[...]}, while syncChapterLikes wraps its array under mangaIds.
     */
    public void syncLikedBooks(JSONArray mangaIds, ResultCallback callback) {
        postJson("api/likeBook/sync", "bookList", mangaIds, callback);
    }

    public void syncChapterLikes(JSONArray mangaIds, ResultCallback callback) {
        postJson("api/likeBook/chapter/sync", "mangaIds", mangaIds, callback);
    }

    public void addLikeBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/add", params, callback);
    }

    public void addOfflineLikeBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/offline/add", params, callback);
    }

    /**
     * The country is the default Locale's region code, such as "US", or an empty string when the
     * locale has none.
     */
    public void getSourceList(ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("country", Locale.getDefault().getCountry());
        postForm("api/v2/source/list", params, callback);
    }

    public void deleteLikeBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/del", params, callback);
    }

    public void deleteOfflineLikeBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/offline/del", params, callback);
    }

    public void searchBook(Map<String, Object> queryEntity, ResultCallback callback) {
        postForm("api/v3/search/book", queryEntity, callback);
    }

    public void findBook(Map<String, Object> params, ResultCallback callback) {
        postForm("api/book/find", params, callback);
    }

    public void findBookSource(Map<String, Object> params, ResultCallback callback) {
        postForm("api/v3/book/source/find", params, callback);
    }

    public void getLatestBooks(Map<String, Object> params, ResultCallback callback) {
        postForm("api/v5/book/latest", params, callback);
    }

    public void getRecommendBooks(Map<String, Object> params, ResultCallback callback) {
        postForm("api/book/recommend", params, callback);
    }

    public void getPopularBooks(Map<String, Object> params, ResultCallback callback) {
        postForm("api/v5/book/popular", params, callback);
    }

    public void getLikeBookList(Map<String, Object> params, ResultCallback callback) {
        postForm("api/likeBook/list", params, callback);
    }

    public void getChapterDetail(Map<String, Object> params, ResultCallback callback) {
        postForm("api/v5/chapter/detail", params, callback);
    }

    public void getRecommendListByType(String type, String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("typeId", type);
        postForm("api/v4/book/recommend/list", params, callback);
    }

    /**
     * timestamp and type are numbers here; postForm sends them as decimal text, so 12345L becomes
     * "12345".
     */
    public void getRecommendList(int type, String id, long timestamp, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("type", type);
        params.put("id", id);
        postForm("api/v2/book/recommend/list", params, callback);
    }

    /**
     * The caller gets no result. timestamp is local time plus the stored offset, so 1000000 ms
     * local with an offset of -500 gives 999500. If building the JSON fails, the array may be
     * empty and is still posted.
     */
    public void sendFeedback(int type, String content, String email) {
        final JSONArray array = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("type", type);
            item.put("content", content);
            item.put("email", email);
            item.put("timestamp", System.currentTimeMillis() + ConstantPrefs.getServerDiffTime(appContext2));
            array.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback holds on to the array so it can be saved under "feedback". An error of 1005
        // is the one server answer that skips saving, and success does nothing.
        postJson("api/feedback/indexs", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "feedback");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "feedback");
            }
        });
    }

    /**
     * contents must be non-null, since the loop reads it outside the JSONException handling. Each
     * Issue becomes {"index":...,"content":...}, and isNetwork records the network state at the
     * moment of sending.
     */
    public void sendReaderFeedback(String bookName, String mangaId, String chapterName, int chapterIndex, int type,
                                   List<Issue> contents, String email) {
        final JSONArray array = new JSONArray();
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("bookName", bookName);
            bodyJson.put("mangaId", mangaId);
            bodyJson.put("chapterName", chapterName);
            bodyJson.put("chapterIndex", chapterIndex);
            bodyJson.put("type", type);

            JSONArray contentArray = new JSONArray();
            for (Issue issue : contents) {
                JSONObject str = new JSONObject();
                str.put("index", issue.getIndex());
                str.put("content", issue.getContent());
                contentArray.put(str);
            }
            bodyJson.put("content", contentArray);
            bodyJson.put("email", email);
            bodyJson.put("isNetwork", NetworkUtils.getNetworkType(appContext2));
            bodyJson.put("timestamp", System.currentTimeMillis() + ConstantPrefs.getServerDiffTime(appContext2));
            array.put(bodyJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same endpoint and category as uploadReaderFeedback, so failed sends are saved
        // under "readerFeedback".
        postJson("api/feedback/chapterImg/index", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {

            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "readerFeedback");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "readerFeedback");
            }
        });
    }

    /**
     * Sends an array that is already built. Saving is requested before the optional callback runs,
     * so it has happened by the time the caller learns of the failure.
     */
    public void uploadReaderFeedback(final JSONArray array, final ResultCallback callback) {
        postJson("api/feedback/chapterImg/index", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "readerFeedback");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "readerFeedback");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * Mirrors uploadReaderFeedback for the feedback endpoint, saving under "feedback" before
     * forwarding to the optional callback.
     */
    public void uploadFeedback(final JSONArray array, final ResultCallback callback) {
        postJson("api/feedback/indexs", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "feedback");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "feedback");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }


    /**
     * Builds a one-record report, with the book name sent as mangaName, and saves it under
     * "tipOff" when sending fails; the caller gets no result.
     */
    public void reportBook(String bookName, String sourceId, String mangaId, String content, String email) {
        final JSONArray array = new JSONArray();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("mangaName", bookName);
            jObj.put("sourceId", sourceId);
            jObj.put("mangaId", mangaId);
            jObj.put("content", content);
            jObj.put("email", email);
            jObj.put("isNetwork", NetworkUtils.getNetworkType(appContext2));
            jObj.put("timestamp", System.currentTimeMillis() + ConstantPrefs.getServerDiffTime(appContext2));
            array.put(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("api/report/book", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "tipOff");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "tipOff");
            }
        });
    }

    /**
     * Sends a report array that is already built, saving it under "tipOff" on failure before
     * forwarding the outcome.
     */
    public void uploadBookReport(final JSONArray reportArray, final ResultCallback callback) {
        postJson("api/report/book", "contents", reportArray, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(reportArray, "tipOff");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(reportArray, "tipOff");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * Uses GET, so the request carries the info and token headers but no sex header and no body.
     */
    public void checkUpgrade(ResultCallback callback) {
        getNormal("api/base/upgrade", callback);
    }

    /**
     * The booleans go out as the text "true" or "false", and filterId as decimal text.
     */
    public void initBase(int filterId, boolean filterFemale, boolean filterPirated, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sourceId", filterId);
        params.put("invitationFilter1", filterFemale);
        params.put("invitationFilter2", filterPirated);
        postForm("api/v2/base/init", params, callback);
    }

    /**
     * Sends the actions under the key "actions" and saves them under "log" when sending fails.
     */
    public void uploadClickLog(final JSONArray actions, final ResultCallback callback) {
        postJson("api/log/event/click", "actions", actions, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(actions, "log");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(actions, "log");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * Saves failed sends under "download".
     */
    public void uploadDownloadLog(final JSONArray actions, final ResultCallback callback) {
        postJson("api/log/content", "actions", actions, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(actions, "download");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(actions, "download");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * Saves failed sends under "media".
     */
    public void uploadMediaLog(final JSONArray array, final ResultCallback callback) {
        postJson("api/log/xmlCode", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "media");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "media");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * This is the upload that HttpRequest2.logError calls. logError skips the errContent path, so
     * a failed upload here is only saved under "errContent" and is not reported again.
     */
    public void uploadErrorLog(final JSONArray array, final ResultCallback callback) {
        postJson("api/log/errContent", "contents", array, new ResultCallback() {
            @Override
            public void onSuccess(String strData) {
                if (callback != null) callback.onSuccess(strData);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(array, "errContent");
                }
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(array, "errContent");
                if (callback != null) callback.onNoNetwork();
            }
        });
    }

    /**
     * The name is URL-encoded with UTF-8 before it goes into the form, so "one piece" becomes
     * "one+piece"; if encoding throws, the raw name is sent.
     */
    public void searchCategory(String name, int filterId, String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        String temp = name;
        try {
            temp = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("name", temp);
        params.put("filterType", filterId);
        params.put("timestamp", timestamp);
        postForm("api/v5/category/search", params, callback);
    }

    public void getMessageList(String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        postForm("api/v5/user/message/list", params, callback);
    }

    /**
     * autoPay goes out as "true" or "false", and index as decimal text.
     */
    public void payChapter(String mangaId, int index, boolean autoPay, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("index", index);
        params.put("autoPay", autoPay);
        postForm("api/v5/chapter/pay", params, callback);
    }

    /**
     * useCoinVoucher is sent under the field name autoPay.
     */
    public void getScheduleStatus(String mangaId, boolean useCoinVoucher, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("autoPay", useCoinVoucher);
        postForm("api/v5/book/schedule/status", params, callback);
    }

    public void getOrderList(int type, String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("timestamp", timestamp);
        postForm("api/v5/user/order/list", params, callback);
    }

    public void postByEndpoint(String path, Map<String, Object> params, ResultCallback callback) {
        postForm(path, params, callback);
    }

    /**
     * Unlike postByPath, this issues a GET with no body.
     */
    public void getByUrl(String url, ResultCallback callback) {
        getNormal(url, callback);
    }

    /**
     * chapterId is sent as mangaChapterId and sort as type.
     */
    public void getBookChapterComments(String timestamp, String mangaId, String chapterId,
                                        int sort, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("mangaId", mangaId);
        params.put("mangaChapterId", chapterId);
        params.put("type", sort);
        postForm("api/comment/bookChapter/list", params, callback);
    }

    public void likeComment(String commentId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        postForm("api/comment/like", params, callback);
    }

    public void unlikeComment(String commentId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        postForm("api/comment/unlike", params, callback);
    }

    public void getCommentReplies(String commentId, String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("timestamp", timestamp);
        postForm("api/comment/bookChapter/replyList", params, callback);
    }

    /**
     * replyId is sent under commentId and replyType under type.
     */
    public void replyComment(String replyId, String content, int replyType, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", replyId);
        params.put("content", content);
        params.put("type", replyType);
        postForm("api/comment/bookChapter/reply", params, callback);
    }

    /**
     * title is sent as author and cover as mangaCover; chapterIndex arrives as a String and goes
     * out unchanged.
     */
    public void postBookChapterComment(String mangaId,
                                       String mangaName, String cover, String chapterIndex,
                                       String chapterName, String chapterId,
                                       String title, String content, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("mangaName", mangaName);
        params.put("mangaCover", cover);
        params.put("mangaChapterIndex", chapterIndex);
        params.put("mangaChapterName", chapterName);
        params.put("mangaChapterId", chapterId);
        params.put("mangaChapterName", chapterName);
        params.put("author", title);
        params.put("content", content);
        postForm("api/comment/bookChapter", params, callback);
    }

    public void getUserComments(int type, String timestamp, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("timestamp", timestamp);
        postForm("api/user/comment/list", params, callback);
    }

    /**
     * Sends comementId as commentId and bookId as mangaId.
     */
    public void deleteUserComment(int type, String comementId, String bookId, String chapterId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("commentId", comementId);
        params.put("mangaId", bookId);
        params.put("chapterId", chapterId);
        postForm("api/user/comment/delete", params, callback);
    }
}
