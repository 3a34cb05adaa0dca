/*
 * Builds the heartbeat header and records heartbeats. When a header is requested, the stored
 * heartbeats are read and cleared, put in a versioned JSON object, gzipped and then URL-safe
 * Base64 encoded on a background executor. triggerHeartBeat records a global heartbeat when
 * storage says one is due, and flushAsync stores a heartbeat with the current user agent. Storage
 * reads and writes all run while holding this controller's monitor, so building a payload,
 * triggering and flushing never interleave. The component from getComponents exposes one instance
 * as HeartBeatHeaderProvider and as HeartBeatTrigger.
 */
package app.heartbeat;

import com.google.firebase.components.Qualified;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import com.google.firebase.annotations.concurrent.Background;

import com.google.firebase.inject.Provider;

import com.google.firebase.platforminfo.UserAgentPublisher;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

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
     * When built through the private constructor, each get() runs createStorage and returns a new
     * HeartBeatStorage over the same persistence key.
     */
    private final Provider<HeartBeatStorage> storageProvider;
    /**
     * Only the set's size is read: flushAsync does nothing while it is empty.
     */
    private final Set<HeartBeatObserver> listeners;
    private final Executor executor;
    private final Provider<UserAgentPublisher> infoProvider;

    private final Context context;

    /**
     * Default constructor.
     */
    private HeartBeatController(Context context, String persistenceKey, Set<HeartBeatObserver> listeners,
            Provider<UserAgentPublisher> infoProvider, Executor executor) {
        this(() -> createStorage(context, persistenceKey), listeners, executor, infoProvider, context);
    }

    /**
     * Reads each value declared in getComponents from the container, taking the executor through
     * the same Background-qualified key, so this lookup and the dependency list must stay in step.
     */
    private static HeartBeatController createInstance(Qualified<Executor> qualified, ComponentContainer container) {
        return new HeartBeatController(
                        container.get(Context.class),
                        container.get(FirebaseApp.class).getPersistenceKey(),
                        container.setOf(HeartBeatObserver.class),
                        container.getProvider(UserAgentPublisher.class),
                        container.get(qualified));
    }

    /**
     * The dependency list must match what createInstance reads from the container.
     */
    public static Component<HeartBeatController> getComponents() {
        Qualified<Executor> backgroundExecutor = Qualified.qualified(Background.class, Executor.class);
        return Component.builder(HeartBeatController.class, HeartBeatHeaderProvider.class, HeartBeatTrigger.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(FirebaseApp.class))
                .add(Dependency.setOf(HeartBeatObserver.class))
                .add(Dependency.requiredProvider(UserAgentPublisher.class))
                .add(Dependency.required(backgroundExecutor))
                .factory(container -> createInstance(backgroundExecutor, container))
                .build();
    }

    /**
     * Generate a heartbeat payload string.
     */
    private String buildHeartBeatPayload() throws Exception {
        // Construct heart-beat payload.
        synchronized (this) {
            // Storage is read and then cleared inside one lock, so a concurrent trigger or flush
            // cannot add a heartbeat between the read and the delete and have it wiped without
            // being reported.
            final HeartBeatStorage storage = this.storageProvider.get();
            final List<HeartBeatResult> heartBeatResults = storage.getAllHeartBeats();
            storage.deleteAllHeartBeats();

            JSONArray heartBeatsArray = new JSONArray();
            for (int i = 0; i < heartBeatResults.size(); i++) {
                HeartBeatResult heartBeatResult = heartBeatResults.get(i);
                JSONObject singleHeartBeat = new JSONObject();
                singleHeartBeat.put("agent", heartBeatResult.getUserAgent());
                // Each result becomes an object with an "agent" string and a "dates" array; empty
                // storage still yields a payload with an empty heartbeats array and version "2".
                singleHeartBeat.put("dates", new JSONArray(heartBeatResult.getUsedDates()));
                heartBeatsArray.put(singleHeartBeat);
            }
            JSONObject pointObject = new JSONObject();
            pointObject.put("heartbeats", heartBeatsArray);
            pointObject.put("version", "2");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Gzip is the inner stream, so the JSON is compressed first and the compressed bytes
            // are then Base64 encoded URL-safe, without padding or line breaks, which keeps the
            // result a single header value.
            try (OutputStream base64Output = new Base64OutputStream(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)) {
                try (OutputStream gzipStream = new GZIPOutputStream(base64Output)) {
                    gzipStream.write(pointObject.toString().getBytes("UTF-8"));
                }
            }
            // Read only after both streams are closed, because the gzip trailer and the last
            // Base64 group are written on close; reading earlier would give a truncated payload.
            return bytes.toString("UTF-8");
        }
    }

    private static HeartBeatStorage createStorage(Context context, String dbName) {
        return new HeartBeatStorage(context, dbName);
    }

    private Void cleanUpStorage() throws Exception {
        synchronized (this) {
            // This stores one heartbeat stamped with the current time, using
            // infoProvider.get().getUserAgent() as its agent; it deletes nothing.
            this.storageProvider
                    .get()
                    .storeHeartBeat(System.currentTimeMillis(), this.infoProvider.get().getUserAgent());
            return null;
        }
    }

    @Override
    public Task<String> getHeartBeatHeader() {
        // While the user is locked, an empty header is returned and storage is neither read nor
        // cleared.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult("");
        }
        // The build runs on the background executor, and any exception from it fails the returned
        // task instead of being thrown here.
        return Tasks.call(this.executor, this::buildHeartBeatPayload);
    }

    @Override
    public synchronized HeartBeatTrigger.HeartBeatType triggerHeartBeat(String userAgent) {
        // If the heart beat is recorded, update the storage.
        long currentTime = System.currentTimeMillis();

        HeartBeatStorage storage = this.storageProvider.get();
        // Only GLOBAL or NONE is returned; the due check and the record run under the same lock
        // used for payload building and flushing.
        if (storage.shouldSendGlobalHeartBeat(currentTime)) {
            storage.recordGlobalHeartBeat();
            return HeartBeatTrigger.HeartBeatType.GLOBAL;
        }
        return HeartBeatTrigger.HeartBeatType.NONE;
    }

    public Task<Void> flushAsync() {
        // Without observers nothing is stored and a completed task is returned.
        if (this.listeners.size() <= 0) {
            return Tasks.forResult(null);
        }

        // A locked user also skips the store, matching getHeartBeatHeader.
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return Tasks.forResult(null);
        }

        // cleanUpStorage runs on the background executor; its Void result is always null.
        return Tasks.call(this.executor, this::cleanUpStorage);
    }

    /**
     * Constructor with a storage provider.
     */
    HeartBeatController(
            Provider<HeartBeatStorage> storageProvider,
            Set<HeartBeatObserver> listeners,
            Executor executor,
            Provider<UserAgentPublisher> infoProvider,
            Context context) {
        // This package-visible constructor takes the storage provider directly, instead of
        // creating storage from a persistence key.
        this.storageProvider = storageProvider;
        this.listeners = listeners;
        this.executor = executor;
        this.infoProvider = infoProvider;
        this.context = context;
    }
}
