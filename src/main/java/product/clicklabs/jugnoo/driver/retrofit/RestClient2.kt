/*
 * Builds three Retrofit proxies of ApiService2 against Data.SERVER_URL, each backed by its own
 * OkHttp client that differs in timeout and logging detail. setupAllClients creates all three, and
 * reading a lateinit field before its init method runs throws. The stream and default services
 * parse bodies with Gson. The download service adds no converter factory, so it relies on
 * Retrofit's built-in handling of raw bodies.
 */
package product.clicklabs.jugnoo.driver.retrofit

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import product.clicklabs.jugnoo.driver.Data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestClient2 {
    @JvmStatic
    lateinit var apiService: ApiService2
    @JvmStatic
    lateinit var apiStreamService: ApiService2

    @JvmStatic
    lateinit var apiServiceDownload: ApiService2


    /**
     * One timeout value, in seconds, covers connect, read and write. Each call makes a fresh
     * connection pool, so the three clients share no connections.
     */
    private fun getOkHttpClient(retryOnFailure: Boolean, timeout: Long, logger: HttpLoggingInterceptor.Level): OkHttpClient {
        val protocolList = ArrayList<Protocol>()

        protocolList.add(Protocol.HTTP_2)

        protocolList.add(Protocol.SPDY_3)

        protocolList.add(Protocol.HTTP_1_1)

        // At most 3 idle connections are kept, each dropped after 5 * 60 * 1000 ms, which is 5
        // minutes idle.
        val connectionPool = ConnectionPool(3, 5 * 60 * 1000L, TimeUnit.MILLISECONDS)
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = logger
        val builder = OkHttpClient.Builder()
        builder.connectionPool(connectionPool)
        builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.writeTimeout(timeout, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(retryOnFailure)
        builder.protocols(protocolList)

        builder.addInterceptor(loggingInterceptor)

        return builder.build()
    }

    @JvmStatic
    fun setupAllClients() {
        initStreamApiService()
        initApiService()
        initApiServiceDownload()
    }


    @JvmStatic
    fun initStreamApiService() {
        // Stream client: 5 * 60 = 300 s timeouts, with logging limited to request and response
        // lines.
        val restAdapter = Retrofit.Builder().baseUrl(Data.SERVER_URL)
            .client(getOkHttpClient(true, 5 * 60L, HttpLoggingInterceptor.Level.BASIC)).
            addConverterFactory(GsonConverterFactory.create()).build()
        apiStreamService = restAdapter.create(ApiService2::class.java)
    }

    @JvmStatic
    fun initApiService() {
        // Default client: 30 s timeouts, with full header and body logging.
        val restAdapter = Retrofit.Builder().baseUrl(Data.SERVER_URL)
            .client(getOkHttpClient(true, 30L, HttpLoggingInterceptor.Level.BODY)).
            addConverterFactory(GsonConverterFactory.create()).build()
        apiService = restAdapter.create(ApiService2::class.java)
    }

    @JvmStatic
    fun initApiServiceDownload() {
        // Download client: 10 * 60 = 600 s timeouts and basic logging.
        val restAdapter = Retrofit.Builder().baseUrl(Data.SERVER_URL)
            .client(getOkHttpClient(true, 10 * 60L, HttpLoggingInterceptor.Level.BASIC)).build()
        apiServiceDownload = restAdapter.create(ApiService2::class.java)
    }
}
