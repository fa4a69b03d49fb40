/*
 * Wraps the app's server endpoints as one shared client: each method fixes a relative path and
 * hands its parameters to the inherited HttpClient senders, which run the request off the caller's
 * thread and report through a ResultCallback. Plain calls go as form posts, list uploads go as a
 * JSON object holding one named array, and login goes as a form post with an extra token header.
 * The feedback and log uploads add their own callback, which writes the payload to a local log
 * through FileUtils when the network is missing or the server fails with any code other than 1005,
 * then forwards to the caller's callback if one was given.
 */
package com.norlerel.utils.http;

import android.content.Context;

import com.norlerel.db.Issue;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 漫画相关接口</p>
 * <p>
 */

public class BookApi extends HttpClient {
    private static final String TAG = "b";
    /**
     * volatile makes the double-checked lock in getInstance see a fully built instance.
     */
    private static volatile BookApi instance;
    /**
     * Application context, kept for the server time offset and the network type used in feedback
     * payloads.
     */
    private Context context2;

    private BookApi(Context context) {
        super(context.getApplicationContext());
        this.context2 = context.getApplicationContext();
    }

    /**
     * The context passed on the first call builds the single instance; later calls ignore their
     * argument and return the same object.
     */
    public static BookApi getInstance(Context context) {
        if (instance == null) {
            synchronized (BookApi.class) {
                if (instance == null) {
                    instance = new BookApi(context);
                }
            }
        }
        return instance;
    }

    public void getCategoryList(Map<String, Object> params, ResultCallback rc) {
        post("api/category/list", params, rc);
    }

    /**
     * path may be relative to the base URL or a full http or https address, since
     * HttpClient.resolveUrl only prefixes relative ones; postByUrl and request behave the same
     * way.
     */
    public void postByPath(String path, Map<String, Object> params, ResultCallback rc) {
        post(path, params, rc);
    }

    public void getPopularBooksV2(Map<String, Object> params, ResultCallback rc) {
        post("api/v2/book/popular/list", params, rc);
    }

    /**
     * Unlike the other posts, token is sent in a separate qtoken header next to the stored user
     * token, and params must not be null.
     */
    public void login(Map<String, Object> params,String token, ResultCallback rc) {
        postForm("api/user/login", token, params, rc);
    }

    /**
     * The array is sent as {"bookList": [...]}, the wrapper key being the second argument of
     * postJson.
     */
    public void syncLikeBooks(JSONArray arr, ResultCallback rc) {
        postJson("api/likeBook/sync", "bookList", arr, rc);
    }

    public void syncLikeChapters(JSONArray arr, ResultCallback rc) {
        postJson("api/likeBook/chapter/sync", "mangaIds", arr, rc);
    }

    public void addLikeBook(Map<String, Object> params, ResultCallback rc) {
        post("api/likeBook/add", params, rc);
    }

    public void addOfflineLikeBook(Map<String, Object> params, ResultCallback rc) {
        post("api/likeBook/offline/add", params, rc);
    }

    public void getSourceList(final ResultCallback rc) {
        Map<String, Object> params = new HashMap<>();
        // Sends the country code of the default locale, such as US.
        params.put("country", Locale.getDefault().getCountry());
        post("api/v2/source/list", params, rc);
    }

    public void deleteLikeBook(Map<String, Object> params, ResultCallback rc) {
        post("api/likeBook/del", params, rc);
    }

    public void deleteOfflineLikeBook(Map<String, Object> params, ResultCallback rc) {
        post("api/likeBook/offline/del", params, rc);
    }

    public void searchBook(Map<String, Object> params, ResultCallback rc) {
        post("api/v3/search/book", params, rc);
    }

    public void findBook(Map<String, Object> params, ResultCallback rc) {
        post("api/book/find", params, rc);
    }

    public void findBookSource(Map<String, Object> params, ResultCallback rc) {
        post("api/v3/book/source/find", params, rc);
    }

    public void getLatestBooks(Map<String, Object> params, ResultCallback rc) {
        post("api/book/latest", params, rc);
    }

    /**
     * Same request as getLatestBooks.
     */
    public void getLatestList(Map<String, Object> params, ResultCallback rc) {
        getLatestBooks(params, rc);
    }

    public void getRecommendBooks(Map<String, Object> params, ResultCallback rc) {
        post("api/book/recommend", params, rc);
    }

    public void getPopularBooks(Map<String, Object> params, ResultCallback rc) {
        post("api/book/popular", params, rc);
    }

    public void getLikeBookList(Map<String, Object> params, ResultCallback rc) {
        post("api/likeBook/list", params, rc);
    }

    public void getChapterDetail(Map<String, Object> params, ResultCallback rc) {
        post("api/book/chapter/detail", params, rc);
    }

    /**
     * Both values reach the form as text, so this v4 call takes timestamp as a string, while
     * getRecommendListV2 passes a long that post turns into text the same way.
     */
    public void getRecommendListByType(String typeIdItem, String timestamp, ResultCallback rc) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("typeId", typeIdItem);
        post("api/v4/book/recommend/list", params, rc);
    }

    public void getRecommendListV2(int type, String typeIdItem, long timestamp, ResultCallback rc) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("type", type);
        params.put("id", typeIdItem);
        post("api/v2/book/recommend/list", params, rc);
    }

    /**
     * Fire-and-forget: there is no caller callback, and success is ignored.
     */
    public void sendFeedback(final String content, final String email) {
        final JSONArray arr = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("email", email);
            // Adds the stored server time offset to the device clock, so a device at 1,000,000 ms
            // with an offset of -500 reports 999,500.
            obj.put("timestamp", System.currentTimeMillis() + ConstantPrefs.getServerDiffTime(context2));
            arr.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson("api/feedback/indexs", "contents", arr, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int errorCode) {
                // Any error but 1005 keeps the feedback in the local log under the feedback tag;
                // 1005 drops it.
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(arr, "feedback");
                }
            }

            @Override
            public void onNoNetwork() {
                // Calls the base no-op first, then stores the array, since without a network
                // nothing was sent.
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(arr, "feedback");
            }
        });
    }

    /**
     * Builds one feedback object for a chapter, turning each Issue into an index and content pair
     * in the content array and adding the current network type from NetworkUtils.
     */
    public void sendReaderFeedback(final String bookName, final String bookId, final String chapterName, final int chapterIndex, final int type, List<Issue> issues, final String mail) {
        final JSONArray arr = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("bookName", bookName);
            obj.put("mangaId", bookId);
            obj.put("chapterName", chapterName);
            obj.put("chapterIndex", chapterIndex);
            obj.put("type", type);
            JSONArray contentArr = new JSONArray();
            for (int i = 0; i < issues.size(); ++i) {
                JSONObject ob = new JSONObject();
                ob.put("index", ((Issue) issues.get(i)).getIndex());
                ob.put("content", ((Issue) issues.get(i)).getContent());
                contentArr.put(ob);
            }
            obj.put("content", contentArr);
            obj.put("email", mail);
            obj.put("isNetwork", NetworkUtils.getNetworkType(context2));
            obj.put("timestamp", System.currentTimeMillis() + ConstantPrefs.getServerDiffTime(context2));
            arr.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shares the chapter image endpoint with sendChapterImgFeedback and logs failures under
        // the readerFeedback tag.
        postJson("api/feedback/chapterImg/index", "contents", arr, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(arr, "readerFeedback");
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(arr, "readerFeedback");
            }
        });
    }

    /**
     * Takes a ready-made array and uses the same log-on-failure rule as sendReaderFeedback, then
     * forwards each outcome to rc when it is non-null.
     */
    public void sendChapterImgFeedback(final JSONArray arr, final ResultCallback rc) {
        postJson("api/feedback/chapterImg/index", "contents", arr, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (rc != null) {
                    rc.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode) {
                // The array is logged before rc.onError runs, so the caller's handler sees it
                // already stored.
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(arr, "readerFeedback");
                }
                if (rc != null) {
                    rc.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(arr, "readerFeedback");
                if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }

    /**
     * Counterpart of sendChapterImgFeedback for the general feedback endpoint, logging under the
     * feedback tag.
     */
    public void sendFeedbackIndexes(final JSONArray arr, final ResultCallback rc) {
        postJson("api/feedback/indexs", "contents", arr, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (rc != null) {
                    rc.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(arr, "feedback");
                }
                if (rc != null) {
                    rc.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(arr, "feedback");
                if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }


    /**
     * The only GET in this class; it still carries the info and token headers built by HttpClient.
     */
    public void checkUpgrade(ResultCallback rc) {
        get("api/base/upgrade", rc);
    }

    /**
     * The booleans go into the form as the text true or false.
     */
    public void initBase(int sourceId, boolean isOldUser, boolean hasManyFavorites, ResultCallback rc) {
        Map<String, Object> params = new HashMap<>();
        params.put("sourceId", sourceId);
        params.put("invitationFilter1", isOldUser);
        params.put("invitationFilter2", hasManyFavorites);
        post("api/v2/base/init", params, rc);
    }

    /**
     * Logs failed uploads under the media tag, with the same 1005 exception and forwarding as the
     * other array uploads.
     */
    public void uploadMediaLog(final JSONArray arr, final ResultCallback rc) {
        postJson("api/log/xmlCode", "contents", arr, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (rc != null) {
                    rc.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendFeedbackLog(arr, "media");
                }
                if (rc != null) {
                    rc.onError(errorCode);
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                FileUtils.appendFeedbackLog(arr, "media");
                if (rc != null) {
                    rc.onNoNetwork();
                }
            }
        });
    }

    public void postByUrl(String url, Map<String, Object> params, ResultCallback rc) {
        post(url, params, rc);
    }

    public void request(String path, Map<String, Object> params, ResultCallback rc) {
        post(path, params, rc);
    }


}
