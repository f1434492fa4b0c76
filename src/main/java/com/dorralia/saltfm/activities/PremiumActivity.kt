/*
 * Sells a one-time in-app product through Play Billing and records premium once a purchase comes
 * back as PURCHASED. A tap on buy connects the billing client. Only an OK setup leads to
 * buyPremium, which queries the product "premium" and launches the purchase flow with the first
 * product found. The outcome arrives in onPurchasesUpdated, because the activity itself is the
 * listener given to the client in onCreate. Every failing path ends in one toast carrying the
 * result's debug message.
 */
package com.dorralia.saltfm.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.dorralia.saltfm.databinding.ActivityPremiumBinding
import com.dorralia.saltfm.helper.AdController

class PremiumActivity : AppCompatActivity(), PurchasesUpdatedListener {
    private lateinit var binding: ActivityPremiumBinding
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Built once per activity but connected only on a buy tap, so showing this screen opens no
        // billing connection.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()

        binding.backBtn.setOnClickListener {
            finish()
        }

        binding.buyBtn.setOnClickListener {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Any setup code other than OK skips the query and shows the failure toast; a
                    // disconnect does nothing here.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) buyPremium()
                    else showResult(billingResult)
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    private fun buyPremium() {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId("premium")
            .setProductType(BillingClient.ProductType.INAPP).build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (productDetailsList.isEmpty()) return@queryProductDetailsAsync showResult(billingResult)
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetailsList[0]).build()
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams)).build())
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // One PURCHASED entry is enough; a null list, an empty one or only pending purchases all
        // lead to the failure toast.
        if (purchases?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true) {
            AdController.setPremium(this)
            Toast.makeText(this, "Premium unlocked: no more ads!", Toast.LENGTH_SHORT).show()
        } else {
            showResult(billingResult)
        }
    }

    private fun showResult(billingResult: BillingResult) {
        Toast.makeText(this, "Purchase failed: " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
    }
}
