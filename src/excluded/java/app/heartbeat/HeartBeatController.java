package app.heartbeat;

import F2.E_2;
import F2.c_2;
import F2.d_2;
import F2.q_2;

import B2.a_2;

import e3.b_2;

import y3.i_2;

import x2.g_2;

import O1.l_2;
import O1.o_2;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.n_2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Heartbeat core util class that can be used to generate the heartbeat header payload.
 *
 * @hide
 */
public class HeartBeatController implements HeartBeatHeaderProvider, HeartBeatTrigger {


    /**
     * Storage is always reached through storageProvider.get() and only while holding this object's
     * lock.
     */
    private final b_2<HeartBeatStorage> storageProvider;
    private final Set<HeartBeatObserver> listeners;
    private final Executor executor;
    private final b_2<i_2> infoProvider;

    private final Context context;

    /**
     * Default constructor.
     */
    private HeartBeatController(Context context, String persistenceKey, Set<HeartBeatObserver> listeners,
            b_2<i_2> infoProvider, Executor executor) {
        this(() -> createStorage(context, persistenceKey), listeners, executor, infoProvider, context);
    }

    /**
     * The executor is fetched with the same qualified key that getComponents declares, so the two
     * must stay in step.
     */
    private static HeartBeatController createInstance(E_2 qualified, d_2 container) {
        return new HeartBeatController(
                        container.a(Context.class),
                        container.a(g_2.class).o(),
                        container.f(HeartBeatObserver.class),
                        container.c(i_2.class),
                        (Executor) container.b(qualified));
    }

    public static c_2<HeartBeatController> getComponents() {
        E_2 backgroundExecutor = E_2.a(a_2.class, java.util.concurrent.Executor.class);
        return c_2.f(HeartBeatController.class, HeartBeatHeaderProvider.class, HeartBeatTrigger.class)
                .b(q_2.l(Context.class))
                .b(q_2.l(g_2.class))
                .b(q_2.o(HeartBeatObserver.class))
                .b(q_2.n(i_2.class))
                .b(q_2.k(backgroundExecutor))
                .f(container -> createInstance(backgroundExecutor, container))
                .d();
    }

    /**
     * Generate a heartbeat payload string.
     */
    private String buildHeartBeatPayload() throws Exception {
        // Construct heart-beat payload.
        synchronized (this) {
            // Reading and deleting share the lock used by cleanUpStorage and triggerHeartBeat, so
            // nothing stored between the two calls is deleted unsent.
            final HeartBeatStorage storage = this.storageProvider.get();
            final List<HeartBeatResult> heartBeatResults = storage.getAllHeartBeats();
            // Heartbeats are deleted before the payload is built, so if a later step throws they
            // are not put back.
            storage.deleteAllHeartBeats();

            JSONArray heartBeatsArray = new JSONArray();
            // With nothing stored, the payload still carries an empty heartbeats array and the
            // version.
            for (int i = 0; i < heartBeatResults.size(); i++) {
                HeartBeatResult heartBeatResult = heartBeatResults.get(i);
                JSONObject singleHeartBeat = new JSONObject();
                singleHeartBeat.put("agent", heartBeatResult.getUserAgent());
                singleHeartBeat.put("dates", new JSONArray(heartBeatResult.getUsedDates()));
                heartBeatsArray.put(singleHeartBeat);
            }
            JSONObject pointObject = new JSONObject();
            pointObject.put("heartbeats", heartBeatsArray);
            pointObject.put("version", "2");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream base64Output = new Base64OutputStream(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)) {
                // Gzip closes before the Base64 stream, so its trailer is encoded and the last
                // partial group flushed before bytes is read.
                try (OutputStream gzipStream = new GZIPOutputStream(base64Output)) {
                    gzipStream.write(pointObject.toString().getBytes("UTF-8"));
                }
            }
            // URL-safe Base64 without padding or line breaks is plain ASCII, so this decode is
            // lossless and fits in a header.
            return bytes.toString("UTF-8");
        }
    }

    private static HeartBeatStorage createStorage(Context context, String dbName) {
        return new HeartBeatStorage(context, dbName);
    }

    private Void cleanUpStorage() throws Exception {
        synchronized (this) {
            // This stores one heartbeat stamped with the current time, using
            // infoProvider.get().a() as its agent; it deletes nothing.
            this.storageProvider
                    .get()
                    .storeHeartBeat(System.currentTimeMillis(), this.infoProvider.get().a());
            return null;
        }
    }

    @Override
    public l_2<String> getHeartBeatHeader() {
        // When n_2.a(context) is false, o_2.e("") is returned and storage is neither read nor
        // cleared.
        if (!n_2.a(this.context)) {
            return o_2.e("");
        }
        // Every successful call empties storage, so a stored heartbeat goes into at most one
        // header.
        return o_2.c(this.executor, this::buildHeartBeatPayload);
    }

    @Override
    public synchronized HeartBeatTrigger.HeartBeatType triggerHeartBeat(String userAgent) {
        // If the heart beat is recorded, update the storage.
        long currentTime = System.currentTimeMillis();

        HeartBeatStorage storage = this.storageProvider.get();
        // GLOBAL is returned only after recordGlobalHeartBeat, and the check and the record happen
        // under one lock.
        if (storage.shouldSendGlobalHeartBeat(currentTime)) {
            storage.recordGlobalHeartBeat();
            return HeartBeatTrigger.HeartBeatType.GLOBAL;
        }
        return HeartBeatTrigger.HeartBeatType.NONE;
    }

    public l_2<Void> flushAsync() {
        // Without observers nothing is stored and o_2.e(null) is returned.
        if (this.listeners.size() <= 0) {
            return o_2.e(null);
        }

        if (!n_2.a(this.context)) {
            return o_2.e(null);
        }

        return o_2.c(this.executor, this::cleanUpStorage);
    }

    /**
     * Constructor with a storage provider.
     */
    HeartBeatController(
            b_2<HeartBeatStorage> storageProvider,
            Set<HeartBeatObserver> listeners,
            Executor executor,
            b_2<i_2> infoProvider,
            Context context) {
        this.storageProvider = storageProvider;
        this.listeners = listeners;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.context = context;
    }
}
