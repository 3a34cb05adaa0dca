// Stand-in for the app-indexing client (not served to this build): it keeps the indexed notes on this device.
package appindex;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import indexbuilder.ActionBuilder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppIndexClient {
    private static AppIndexClient instance;
    private final Map<String, ActionBuilder.Action> notes = new LinkedHashMap<>();

    private AppIndexClient() {
    }

    public static synchronized AppIndexClient getInstance(Context context) {
        if (instance == null) {
            instance = new AppIndexClient();
        }
        return instance;
    }

    public synchronized Task<Void> update(ActionBuilder.Action action) {
        if (action.getUrl() == null) {
            return Tasks.forException(new IllegalArgumentException("an indexed note needs a url"));
        }
        notes.put(action.getUrl(), action);
        return Tasks.forResult(null);
    }
}
