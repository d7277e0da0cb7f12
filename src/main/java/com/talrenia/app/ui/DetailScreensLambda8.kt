package com.talrenia.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.talrenia.app.data.Details
import com.talrenia.app.data.Item
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the detail screen's values so the list content can be passed as a (LazyListScope) ->
 * Unit; each call rebuilds the list from these captured values.
 */
class DetailScreensLambda8(
    private val wide: Boolean,
    private val item: Item,
    private val details: Details,
    private val relatedItem: Item,
    private val requester: FocusRequester,
    private val flag: Boolean,
    private val map: Map<*, *>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val moreState: MutableState<*>,
    private val selectedState: MutableState<*>,
    private val list: List<*>,
    private val indexState: MutableIntState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyScope: LazyListScope) {
        // The LazyListScope goes last; all other arguments keep the constructor's order.
        buildDetailScreenLazyList(
            wide,
            item,
            details,
            relatedItem,
            requester,
            flag,
            map,
            scope,
            context,
            moreState,
            selectedState,
            list,
            indexState,
            lazyScope,
        )
    }
}
