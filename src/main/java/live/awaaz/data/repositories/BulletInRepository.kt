/*
 * Lazily builds one process-wide Room database and one Retrofit network API, each guarded by
 * double-checked locking on this object. The arguments of the first call fix the instance, so
 * later calls get the cached object whatever context or partnerId they pass.
 */
package live.awaaz.data.repositories

import android.arch.persistence.room.Room
import android.content.Context

import java.util.Collections

import live.awaaz.network.BulletInNetwork

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object BulletInRepository {

    @Volatile
    private var DATABASE_INSTANCE: BulletInDatabase? = null
    @Volatile
    private var NETWORK_INSTANCE: BulletInNetwork? = null

    fun getBulletInDatabase(context: Context) = DATABASE_INSTANCE ?: synchronized(this) { DATABASE_INSTANCE ?: Room
            .databaseBuilder(context, BulletInDatabase::class.java, "bulletin.db")
            .fallbackToDestructiveMigration()
            .build().also { DATABASE_INSTANCE = it } }

    fun getBulletInNetwork(partnerId: String?) = NETWORK_INSTANCE ?: synchronized(this) { NETWORK_INSTANCE ?: Retrofit.Builder()
            .baseUrl("https://news-backend.example")
            .client(OkHttpClient.Builder()
                    .connectionSpecs(Collections.singletonList(ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .allEnabledTlsVersions()
                            .allEnabledCipherSuites()
                            .build()))
                    .addInterceptor { chain ->
                        var request = chain.request()
                        // The header is added only when a partnerId was given when the instance
                        // was first built.
                        partnerId?.let { request = request.newBuilder().addHeader("Awaaz-Partner-ID", it).build() }
                        chain.proceed(request)
                    }
                    .build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(BulletInNetwork::class.java)
            .also { NETWORK_INSTANCE = it } }
}
