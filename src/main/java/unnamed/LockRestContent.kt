/*
 * Builds the rest screen's Compose content. LockRestContent holds a composable lambda and exposes
 * it in the (Composer, Int) function form a caller passes to setContent. RestScreen draws it: it
 * subscribes to the rest progress flow, so each new secondsLeft recomposes the screen. Skin,
 * appearance, rest number and trial flag are read through .value from the activity's states on
 * each composition.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.selravel.protecteyes.R
import com.selravel.protecteyes.ui.rest.LockRestActivity
import kotlinx.coroutines.flow.StateFlow

/**
 * The rest screen's Compose content, handed to setContent as a composable lambda: a title, the
 * seconds left, the rest's number and a mark for a trial, in the skin's and appearance's colours.
 */
class LockRestContent(
    private val stageProgress: StateFlow<RestProgress>,
    private val activity: LockRestActivity,
    container: AppContainer,
    kind: Byte,
) : (Composer, Int) -> Unit {
    /**
     * Captures the flow and the activity, so the lambda can run later with whatever Composer
     * setContent supplies.
     */
    private val content: @Composable () -> Unit = { RestScreen(stageProgress, activity) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The Compose compiler turns a composable lambda into this same (Composer, Int) function.
        (content as (Composer, Int) -> Unit)(composer, changed)
    }
}

@Composable
private fun RestScreen(stageProgress: StateFlow<RestProgress>, activity: LockRestActivity) {
    // collectAsState starts from the flow's current value and recomposes on every change; the
    // delegate reads that value each time progress is used.
    val progress by stageProgress.collectAsState()
    val skin = activity.skinState.value
    val appearance = activity.appearanceState.value
    // Color takes the appearance's Long as packed ARGB, so the alpha byte must be set in the
    // value.
    val text = Color(appearance.text)
    Column(
        Modifier.fillMaxSize().background(Color(appearance.background)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BasicText(stringResource(R.string.str_rest_title), style = TextStyle(color = text, fontSize = 22.sp))
        BasicText(progress.secondsLeft.toString(), style = TextStyle(color = Color(skin.accent), fontSize = 72.sp))
        // str_rest_index is formatted with the rest number as its only argument.
        BasicText(stringResource(R.string.str_rest_index, activity.restIndexState.value), style = TextStyle(color = text, fontSize = 16.sp))
        // The trial mark is added only while trialState holds true; otherwise the column has three
        // texts.
        if (activity.trialState.value) {
            BasicText(stringResource(R.string.str_rest_trial), style = TextStyle(color = Color(skin.accent), fontSize = 14.sp))
        }
    }
}
