package product.clicklabs.jugnoo.driver.retrofit;

/** The driver server's Retrofit 2 calls (RestClient2); no call goes through it yet. */
public interface ApiService2 {
}
