package navigation

import com.torlatro.sdk.features.Action
import com.torlatro.sdk.features.FeatureConf
import com.torlatro.sdk.ui.TorlatroResult

/**
 * Shared host of a feature flow. Fragments read its feature and action and end the flow through
 * finish or deliverResult.
 */
interface FeatureHost {

        val featureConf: FeatureConf
        val action: Action?

        /**
         * Finish the flow
         *
         * @param result Optional result to finish with
         */
        fun finish(result: TorlatroResult? = null)

        /**
         * Deliver the given result
         */
        fun deliverResult(result: TorlatroResult)
}
