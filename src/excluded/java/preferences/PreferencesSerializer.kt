package preferences

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.io.InputStream

/**
 * Preferences 의 역직렬화( deserialization )만 구현
 */
internal class PreferencesSerializer {

    companion object {

        /** [PreferencesProto.PreferenceMap] 을 읽기 */
        @Throws( IOException::class )
        fun readFrom( input: InputStream ): PreferencesProto.PreferenceMap {
            // Only malformed proto bytes become a CorruptionException, which DataStore routes to
            // the corruption handler if one is set. Other IOExceptions from the stream pass
            // through unchanged.
            return try {                                                     // 역직렬화 후 PreferenceMap 을 반환
                    PreferencesProto.PreferenceMap.parseFrom( input )
            } catch ( e: InvalidProtocolBufferException ) {                  // 파싱 실패는 CorruptionException 으로 전달
                    throw CorruptionException( "Unable to parse preferences proto.", e )
            }
        }
    }
}
