/*
 * Shows a product's detail, titled by the name of the products row whose oid equals the PRODUCTID
 * parameter. The lookup runs on each redraw, and a missing id or row shows the nxUrl instead.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle
import com.pelnenix.bearing.client.navigation.NavigatorUrl

class ProductDetailFragment : DetailFragment() {
    override fun title(args: Bundle): String? = args.getString(NavigatorUrl.PRODUCTID)?.let {
        BR_DB_MANAGER.getDatabaseManager().getProductsDao().getProduct(it)?.getAsString("name")
    }

    companion object {
        fun newInstance(tableName: String?, oid: String?, params: Map<String, String>) = ProductDetailFragment()
            .withArgs(TABLE_EXHIBITOR_PRODUCTS, params + mapOf("tableName" to tableName, "oid" to oid))
    }
}
