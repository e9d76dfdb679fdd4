/*
 * Shows a booth's detail, titled by the GRIDNAME parameter. tableName and oid are added after
 * params, so they replace same-named keys from it.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.os.Bundle
import com.pelnenix.bearing.client.navigation.NavigatorUrl

class FoodBeverageBoothDetailFragment : DetailFragment() {
    override fun title(args: Bundle): String? = args.getString(NavigatorUrl.GRIDNAME)

    companion object {
        fun newInstance(tableName: String?, oid: String?, params: Map<String, String>) = FoodBeverageBoothDetailFragment()
            .withArgs(TABLE_FOODBEVERAGE, params + mapOf("tableName" to tableName, "oid" to oid))
    }
}
