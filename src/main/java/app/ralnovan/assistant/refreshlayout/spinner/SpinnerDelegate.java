/*
 * Chooses the localized label a spinner shows. textForState maps a refresh state to a pull,
 * release, in-progress or finished string. It uses the load-more wording for FooterSpinner
 * instances and the refresh wording for every other spinner. textForRefreshResult maps a result
 * code to a success, failure, no-more or canceled string. Both methods read the string through the
 * spinner's own context.
 */
package app.ralnovan.assistant.refreshlayout.spinner;

import app.ralnovan.assistant.refreshlayout.R;
import app.ralnovan.assistant.refreshlayout.UIRefreshLayout;
import app.ralnovan.assistant.refreshlayout.UIRefreshState;

/** Supplies the texts a spinner shows for each refresh state and result. */
public class SpinnerDelegate {

    public SpinnerDelegate() {
    }

    public CharSequence textForState(AbstractSpinner spinner, @UIRefreshState int state) {
        // This is a type test, so a HeaderSpinner or any other AbstractSpinner subclass gets the
        // refresh strings.
        boolean footer = spinner instanceof FooterSpinner;
        int resId;
        switch (state) {
            case UIRefreshState.PULLING_TO_REFRESH:
                resId = footer ? R.string.uirefreshlayout_text_pullUpToLoad : R.string.uirefreshlayout_text_pullDownToRefresh;
                break;
            case UIRefreshState.RELEASE_TO_REFRESH:
                resId = footer ? R.string.uirefreshlayout_text_releaseToLoad : R.string.uirefreshlayout_text_releaseToRefresh;
                break;
            case UIRefreshState.REFRESHING:
                resId = footer ? R.string.uirefreshlayout_text_loading : R.string.uirefreshlayout_text_refreshing;
                break;
            case UIRefreshState.REFRESH_FINISHED:
                resId = footer ? R.string.uirefreshlayout_text_loadFinished : R.string.uirefreshlayout_text_refreshFinished;
                break;
            // States other than the four listed get no text, and callers receive null.
            default:
                return null;
        }
        return spinner.getContext().getText(resId);
    }

    public CharSequence textForRefreshResult(AbstractSpinner spinner, int result) {
        int resId;
        switch (result) {
            case UIRefreshLayout.RESULT_SUCCESSFULLY:
                resId = R.string.uirefreshlayout_text_resultSucceeded;
                break;
            case UIRefreshLayout.RESULT_FAILED:
                resId = R.string.uirefreshlayout_text_resultFailed;
                break;
            case UIRefreshLayout.RESULT_NO_MORE:
                resId = R.string.uirefreshlayout_text_resultNoMore;
                break;
            // Any other result code, not only an explicit cancel, reads as canceled.
            default:
                resId = R.string.uirefreshlayout_text_resultCanceled;
                break;
        }
        return spinner.getContext().getText(resId);
    }
}
