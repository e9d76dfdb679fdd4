/*
 * Turns a navigation URL carried in the intent data into a detail fragment and places it in the
 * container. The URL host chooses the kind of detail, and its query parameters supply tableName,
 * oid and other per-kind arguments. Some kinds first check the database or helper data and show
 * nothing when that lookup fails. A fragment with the same "nxUrl" as the one already shown is not
 * swapped in. Two flags record whether a load finished and whether it should go on the back stack,
 * and they survive recreation through the saved state.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.widget.GuideActivity
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import java.util.Hashtable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * The activity is its own coroutine scope. SupervisorJob keeps one failed load from cancelling the
 * scope, and onDestroy cancels every job still running.
 */
class DetailActivity : GuideActivity(),
    CoroutineScope
    by CoroutineScope(Dispatchers.main) + SupervisorJob() + CoroutineName(
        "DetailActivity"
    ) {

    // Remembers the back-stack choice of the latest openFragment call, so a load interrupted by
    // recreation restarts with the same choice.
    private var shouldAddToBackStack = false
    // False from the start of openFragment until its coroutine has finished. It stays false if
    // openFragment returns early on an empty host.
    private var isLoadingFinished = false

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // restore bundle
        savedInstanceState?.apply {
            isLoadingFinished = getBoolean(
                ARG_IS_LOADING_FINISHED
            )

            shouldAddToBackStack = getBoolean(
                ARG_SHOULD_ADD_TO_BACKSTACK
            )
        }

        // If the saved state says loading had finished, the fragment manager has already restored
        // the fragment, so nothing is reopened. An unfinished load is started again from the
        // current intent.
        if (!isLoadingFinished) {
            openFragment(
                intent,
                shouldAddToBackStack
            )
        }
    }

    override fun onNewIntent(
        newIntent: Intent
    ) {
        super.onNewIntent(newIntent)

        // The new intent replaces the activity's intent, so a restart after recreation uses the
        // latest URL instead of the first one.
        intent = newIntent

        // Fragments opened from later intents always go on the back stack, so back returns to the
        // previous detail.
        openFragment(
            newIntent,
            true
        )
    }

    // Compares the "nxUrl" arguments case-sensitively. When neither fragment has one this returns
    // true, but not when nothing is shown yet.
    private fun hasSameNXUrl(
        oldFrag: Fragment?,
        frag: Fragment
    ): Boolean {
        val oldArgs = oldFrag?.arguments?.getString("nxUrl")
        val newArgs = frag.arguments?.getString("nxUrl")

        return oldFrag != null && oldArgs.equals(
            newArgs,
            false
        )
    }

    private fun openFragment(
        intent: Intent,
        addToBackStack: Boolean
    ) {

        // Without data there is no URL. The flags are left unchanged and nothing is shown.
        if (intent.data == null) {
            return
        }

        isLoadingFinished = false
        shouldAddToBackStack = addToBackStack

        // Every kind reads its arguments from this table of the URL's query parameters. For
        // example, tableName and oid come from "?tableName=…&oid=…".
        val params: Hashtable<String, String> =
            NavigatorUrl.parseQueryParameters(intent.dataString)

        val tableName = params["tableName"]
        val oid = params["oid"]
        val pathSegment = intent.data?.host

        // Covers both a null and an empty host, because the host is the only thing that selects
        // the fragment kind.
        if (pathSegment?.isEmpty() != false) {
            CCLogger.warn(
                DetailActivity::class.java,
                "openFragment : onPostExecute",
                "Intent host was null - returning from DetailActivity."
            )

            return
        }

        launch {
            withContext(coroutineContext) {
                // Each branch yields null when its required data is missing. In that case the
                // container keeps whatever it already shows.
                val fragment: Fragment? = when (pathSegment) {
                    // The attendee lookup only confirms that the record exists. The fragment
                    // receives the ids plus the last path segment of the URL.
                    TABLE_ATTENDEES, TABLE_AGENDA_ATTENDEES -> {
                        BR_DB_MANAGER.getDatabaseManager()
                            .getAttendeeDao()
                            .getAttendee(
                                oid
                            )?.let {
                                AttendeeDetailFragment.newInstance(
                                    tableName,
                                    oid,
                                    intent.data?.lastPathSegment
                                )
                            }
                    }
                    // Requires the grid name parameter. Without it, no food and beverage detail is
                    // shown.
                    TABLE_FOODBEVERAGE -> {
                        params[
                            NavigatorUrl.GRIDNAME
                        ]?.let {
                            FoodBeverageBoothDetailFragment.newInstance(
                                tableName,
                                oid,
                                params
                            )
                        }
                    }
                    TABLE_POLL -> {
                        PollDetailFragment.newInstance(
                            params,
                            true
                        )
                    }
                    // Requires a product id parameter that matches a stored product.
                    TABLE_EXHIBITOR_PRODUCTS -> {
                        params[NavigatorUrl.PRODUCTID]?.let{ productId ->
                            BR_DB_MANAGER.getDatabaseManager()
                                .getProductsDao()
                                .getProduct(
                                    productId
                                )?.let {
                                    ProductDetailFragment.newInstance(
                                        tableName,
                                        oid,
                                        params
                                    )
                                }
                        }
                    }
                    // The exhibitor fragment is built only if interest data is found for this
                    // table and oid, and that data is passed into it.
                    TABLE_EXHIBITORS -> {
                        AssistantHelper.getInterestedData(
                            tableName,
                            oid
                        )?.let { data ->
                            ExhibitorsDetailFragment.newInstance(
                                tableName,
                                oid,
                                data
                            )
                        }
                    }
                    TABLE_SPEAKERS -> {
                        SpeakersDetailFragment.newInstance(
                            tableName,
                            oid
                        )
                    }
                    // With a fragment-type parameter, the answered action also needs an agenda
                    // oid, while the taught and created actions pass all params. Any other value
                    // yields null. Without the parameter, the created-polls view opens using only
                    // oid.
                    TABLE_USER_VISITS -> {
                        when (params.containsKey(LandingTabsFragment.FRAG_ARG_FRAGMENT)) {
                            true -> params[LandingTabsFragment.FRAG_ARG_FRAGMENT].let { fragmentType ->

                                when (fragmentType) {
                                    LandingTabsFragment.POLLS_ANSWERED_ACTION -> {
                                        params[LandingTabsFragment.FRAG_ARG_AGENDA_OID]?.let {
                                            PollsDetailFragment.newInstance(
                                                fragmentType,
                                                oid,
                                                params[LandingTabsFragment.FRAG_ARG_AGENDA_OID],
                                                params
                                            )
                                        }
                                    }
                                    LandingTabsFragment.POLLS_TAUGHT_ACTION -> {
                                        PollsDetailFragment.newInstance(
                                            fragmentType,
                                            oid,
                                            params
                                        )
                                    }
                                    LandingTabsFragment.POLLS_CREATED_ACTION -> {
                                        PollsDetailFragment.newInstance(
                                            fragmentType,
                                            oid,
                                            params
                                        )
                                    }
                                    else -> null
                                }
                            }
                            false -> {
                                PollsDetailFragment.newInstance(
                                    LandingTabsFragment.POLLS_CREATED_ACTION,
                                    oid
                                )
                            }
                        }
                    }
                    // The link target query parameter must convert through CCAPIURL.toCCAPI, or no
                    // fragment is shown.
                    TABLE_AGENDA_LANDING_ITEMS ->
                        intent.data?.let { uri ->
                            CCAPIURL.toCCAPI(
                                uri.getQueryParameter(
                                    NavigatorUrl.LINKTARGETURL
                                )
                            )?.let { url ->
                                ScavengerHuntFragment(url)
                            }
                        }
                    else -> null
                }

                if (fragment != null) {
                    // A new fragment whose nxUrl matches the shown one causes no transaction and
                    // adds no back-stack entry.
                    if (hasSameNXUrl(
                            supportFragmentManager.findFragmentById(
                                R.id.container
                            ),
                            fragment
                        )
                    ) {
                        if (fragment is IUpdatable) {
                            fragment.refresh(
                                intent,
                                null
                            )
                        }
                    } else {
                        supportFragmentManager.beginTransaction().apply {
                            // Custom animations and a back-stack entry are added only when
                            // requested. The first open from onCreate replaces the container
                            // without either.
                            if (addToBackStack) {
                                setCustomAnimations(
                                    R.anim.open_next_activity_animation,
                                    R.anim.close_current_activity_animation,
                                    R.anim.open_back_activity_animation,
                                    R.anim.close_back_activity_animation
                                )

                                addToBackStack(null)
                            }

                            replace(
                                R.id.container,
                                fragment
                            )

                            commit()
                        }
                    }
                }

                // This is set even when no fragment was built, so a recreated activity will not
                // retry a URL that produced nothing.
                isLoadingFinished = true
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )

        // When request 2937 returns and nothing is in the container, the activity closes instead
        // of staying on an empty screen.
        if (requestCode == 2937 && supportFragmentManager.findFragmentById(
                R.id.container
            ) == null
        ) {
            finish()
        }
    }

    override fun onSaveInstanceState(
        outState: Bundle
    ) {
        super.onSaveInstanceState(outState)
        // These keys are the same ones onCreate reads back to decide whether to reopen the
        // fragment.
        outState.putBoolean(
            ARG_IS_LOADING_FINISHED,
            isLoadingFinished
        )
        outState.putBoolean(
            ARG_SHOULD_ADD_TO_BACKSTACK,
            shouldAddToBackStack
        )
    }

    @ExperimentalCoroutinesApi
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope's job after the activity is destroyed, so a pending load never commits
        // a fragment transaction to a dead activity.
        cancel()
    }

    companion object {
        private const val ARG_IS_LOADING_FINISHED = "isLoadingFinished"
        private const val ARG_SHOULD_ADD_TO_BACKSTACK = "shouldAddToBackStack"
    }
}
