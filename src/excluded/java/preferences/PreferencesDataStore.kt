package preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 이름이 [name] 인 단일 Preferences DataStore 를 처음 접근할 때 한 번만 생성하고 캐시하는 프로퍼티 위임을 반환 ( by 사용 )
 *
 * DataStore 는 위임 대상 Context 의 applicationContext 를 사용하여 생성된다.
 *
 * @param name                [DataStore] 동작을 수행할 Preferences DataStore 파일의 이름
 * @param corruptionHandler   [DataStore] 에서 데이터 손상 시 사용되는 `ReplaceFileCorruptionHandler`. null 일 수 있다.
 * @param produceMigrations   applicationContext 를 받아 [DataStore] 를 위한 migration 목록을 반환하는 함수
 *                            : 기본값은 빈 목록 ✔
 * @param scope               [DataStore] 가 사용되는 Coroutine Scope, 기본값은 IO 디스패처 + SupervisorJob
 */
fun preferencesDataStore(
    name: String,
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { listOf() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    // The default scope is built once per call, so each delegate gets its own IO scope.
    // SupervisorJob keeps one failed child from cancelling the scope the DataStore keeps running
    // in. The store itself is only built on first read.
    return PreferenceDataStoreDelegate(
        name = name,
        corruptionHandler = corruptionHandler,
        produceMigrations = produceMigrations,
        scope = scope
    )
}
