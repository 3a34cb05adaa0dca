package preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * 읽기 전용 프로퍼티를 지원하는 위임 인터페이스 [ReadOnlyProperty]의 `DataStore<Preferences>` 구현
 *
 * @param name                  Preferences DataStore 파일의 이름
 * @param corruptionHandler     데이터 손상 시 사용되는 핸들러 ( null 가능 )
 * @param produceMigrations     applicationContext 로 migration 목록을 만드는 함수
 * @param scope                 [DataStore] 가 사용하는 Coroutine Scope
 */
class PreferenceDataStoreDelegate ( private val name: String                                                    ,
                                    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?   ,
                                    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
                                    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile, so a store assigned under the lock is seen by threads that take the unlocked fast
     * path.
     */
    @Volatile
    private var cachedStore: DataStore<Preferences>? = null
    /**
     * Guards creation so at most one DataStore is built for this file. DataStore does not allow
     * two active instances on the same file.
     */
    private val lock = Any() // cachedStore 초기화 동기화용 lock

    /**
     * 주어진 속성의 값을 반환
     *
     * @param thisRef 위임 대상 Context
     * @param property 위임된 프로퍼티
     */
    override fun getValue( thisRef: Context, property: KProperty<*> ): DataStore<Preferences> =

        /**
         * `produceMigrations(applicationContext)` ------> `List<DataMigration<Preferences>>`
         */
        cachedStore ?: synchronized(lock) {
            // Second check under the lock. A thread that waited here must reuse the store another
            // thread just built.
            cachedStore ?: run {
                // The applicationContext is used so the cached store does not hold an Activity.
                // Only the first caller's context matters, and later thisRef values are ignored.
                val applicationContext: Context = thisRef.applicationContext
                // The migrations are produced once, inside the lock. The file producer lambda is
                // called by DataStore, not here.
                PreferenceDataStoreFactory.create(                                                                          // Preferences에 액세스 하는 DataStore 작성
                    corruptionHandler   = corruptionHandler,
                    migrations          = produceMigrations(applicationContext),
                    scope               = scope
                ) { applicationContext.preferencesFile( name ) }.also { cachedStore = it }                                  // 전담 disk 파일 호출
            }
        }
}
