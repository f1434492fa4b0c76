// Stand-in for Google Play Billing (a billing service, not rebuilt here): it answers that billing
// is unavailable, so nothing is ever bought; only a test's own call to enableTestPurchases makes it sell.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String)

class Purchase(val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product {
        fun setProductId(productId: String) = this
        fun setProductType(productType: String) = this
        fun build() = this

        companion object {
            fun newBuilder() = Product()
        }
    }

    class Builder {
        private var productList = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams {
    fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = this
    fun build() = this

    class ProductDetailsParams {
        fun setProductDetails(productDetails: ProductDetails) = this
        fun build() = this

        companion object {
            fun newBuilder() = ProductDetailsParams()
        }
    }

    companion object {
        fun newBuilder() = BillingFlowParams()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    private fun result() = if (sells) BillingResult(BillingResponseCode.OK, "")
    else BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play Billing is not available")

    /**
     * Calls the listener before returning, whereas the Play Billing library reports the end of
     * setup later and asynchronously.
     */
    fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result())

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) =
        listener.onProductDetailsResponse(result(), if (sells) params.productList.map { ProductDetails() } else listOf())

    /**
     * Reports the outcome to the purchases listener at once, with no purchase screen. Play Billing
     * instead opens Google Play's purchase flow and reports only after the user finishes it.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        listener?.onPurchasesUpdated(result(), if (sells) listOf(Purchase(Purchase.PurchaseState.PURCHASED)) else null)
        return result()
    }

    companion object {
        private var sells = false

        fun newBuilder(context: Context) = Builder()

        fun enableTestPurchases() { sells = true }
    }
}
