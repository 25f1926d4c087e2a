package cz.melterel.epp2s.network.api

// Implement the EPPApiService interface
object EPPApi2 {
    /**
     * Built once, on first access of EPPApi2, then shared by all callers.
     */
    val retrofitService: EPPApiService = retrofit.create(
            EPPApiService::class.java)
}
