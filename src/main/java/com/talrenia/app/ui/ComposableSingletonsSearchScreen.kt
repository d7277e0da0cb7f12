package com.talrenia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holding each lambda in a val creates it once, so every use shares the same instance instead of
 * allocating a new one.
 */
internal object ComposableSingletonsSearchScreen {
    /**
     * The integer is this lambda's key and must stay distinct from the others here. The cast
     * exposes the composer and the int parameter that a composable call takes.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1488717941,
        false,
        @Composable {
            ComposableSingletonsSearchScreen1()
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1430735668,
        false,
        @Composable {
            ComposableSingletonsSearchScreen2()
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1003337211,
        false,
        @Composable {
            ComposableSingletonsSearchScreen3()
        }
    ) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        131232521,
        false,
        @Composable {
            ComposableSingletonsSearchScreen4()
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Item lambdas take the LazyItemScope as an extra first argument, which is why they are
     * Function3.
     */
    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        -1982394995,
        false,
        @Composable { scope: LazyItemScope ->
            ComposableSingletonsSearchScreen5(
                scope
            )
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        696940662,
        false,
        @Composable { scope: LazyItemScope ->
            ComposableSingletonsSearchScreen6(
                scope
            )
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
