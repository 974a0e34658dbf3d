package app.main.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrizo.R;
import com.calrizo.exceptions.ResponseException;
import com.calrizo.exceptions.SessionException;
import com.calrizo.objects.File;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.shared.net.params.RequestParams;
import ec.UserSession;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's client of its server. The server's address is the "server_url" setting.
 */
public class ApiClient {
    public final Context context;
    public final UserSession session;
    public final RequestExecutor requestExecutor = new RequestExecutor();

    public ApiClient(Context context, UserSession session) {
        this.context = context;
        this.session = session;
    }

    public static String serverUrl(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("server_url", context.getString(R.string.server_url));
    }

    public Request buildRequest(String path, RequestParams params) {
        return buildRequest(path, params, RequestBody.create(new byte[0]));
    }

    /** A POST of body to path, with the session and params in the query. */
    public Request buildRequest(String path, RequestParams params, RequestBody body) {
        HttpUrl.Builder url = HttpUrl.get(serverUrl(context)).newBuilder().addPathSegments(path);
        if (session != null) {
            url.addQueryParameter("session", session.sessionId);
        }
        for (Map.Entry<String, String> param : params.values.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(url.build()).post(body).build();
    }

    /** The preview image of file, decoded with options (null for the defaults). */
    public Bitmap fetchPreview(File file, BitmapFactory.Options options) throws IOException {
        byte[] image = requestExecutor.download(buildRequest("AjaxHandler.ashx",
                RequestParams.forFile(context, session, file, "GetPreview", new String[0])), null);
        return BitmapFactory.decodeByteArray(image, 0, image.length, options);
    }

    public static class Response {
        /** The answer parsed as JSON: a JSONObject, a JSONArray or a plain value. */
        public final Object body;

        Response(Object body) {
            this.body = body;
        }
    }

    public static class RequestExecutor {
        private final OkHttpClient http = new OkHttpClient();

        /** Runs request on httpClient, or on the shared client when it is null. */
        public Response execute(Request request, OkHttpClient httpClient) throws IOException {
            String text = new String(download(request, httpClient), StandardCharsets.UTF_8);
            try {
                return new Response(text.isEmpty() ? null : new JSONTokener(text).nextValue());
            } catch (JSONException e) {
                throw new ResponseException(e);
            }
        }

        /** The answer's bytes, such as a file's content. */
        public byte[] download(Request request, OkHttpClient httpClient) throws IOException {
            try (okhttp3.Response response = (httpClient != null ? httpClient : http).newCall(request).execute()) {
                byte[] body = response.body().bytes();
                if (response.code() == 401) {
                    throw new SessionException(new String(body, StandardCharsets.UTF_8));
                } else if (!response.isSuccessful()) {
                    throw new ResponseException(response.code(), new String(body, StandardCharsets.UTF_8));
                }
                return body;
            }
        }
    }
}
