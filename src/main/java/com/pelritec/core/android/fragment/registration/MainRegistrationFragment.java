/*
 * Shared base for the registration screens. It reaches the register activity and its TCP client,
 * hides the keyboard on stop, and offers a cancel confirmation that finishes the activity. It also
 * supplies the socket actions each screen passes to startTCP. Once connected, those actions
 * register the screen's answer listener under the request id and send the request. Any result then
 * removes that listener and stops progress, and a negative result also shows the message for its
 * error code.
 */
package com.pelritec.core.android.fragment.registration;

import android.content.DialogInterface;

import com.pelritec.core.R;
import com.pelritec.core.android.activity.RegisterActivity;
import com.pelritec.core.android.controller.DialogFragmentController;
import com.pelritec.core.android.fragment.MainFragment;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.network.TCPClient;
import com.pelritec.core.network.protocol.ErrorCodes;
import com.pelritec.core.network.protocol.requests.AbstractRequest;
import com.prilevel.androidtools.helper.KeyboardHelper;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.SocketClientInterfaces;

abstract class MainRegistrationFragment extends MainFragment {

    @Override
    public void onStop() {
        super.onStop();
        KeyboardHelper.hideKeyboard(getControllerActivity());
    }

    @Override
    protected TCPClient getTcpClient() {
        //from parent activity
        return getRegisterActivity() != null ? getRegisterActivity().getTcpClient() : null;
    }

    protected RegisterActivity getRegisterActivity(){
        return getControllerActivity() instanceof RegisterActivity ? (RegisterActivity)getControllerActivity() : null;
    }

    void confirmCancel(){
        // The positive button reads "no" and the negative one reads "yes". So
        // ConfirmCancelBtnClick finishes the activity on BUTTON_NEGATIVE, which is the yes answer.
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                .setTitle(getString(R.string.title_registration))
                .setMessage(getString(R.string.msg_want_cancel_registration))
                .setPositiveResId(R.string.no)
                .setNegativeResId(R.string.yes)
                .setOnClickListener(new ConfirmCancelBtnClick()),
                getChildFragmentManager())
                .show();
    }

    private class ConfirmCancelBtnClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE){
                getControllerActivity().finish();
            }
        }
    }


    /**
     * Binds one request, its id and the listener for its answer, so that connection, sending and
     * cleanup all use the same id and listener pair.
     */
    class CustomSocketClientActions implements SocketClientInterfaces.SocketClientActions {
        private int _requestId;
        private AbstractRequest _request;
        private SocketClientInterfaces.OnSocketClientAnswered _onSocketClientAnswered;

        public CustomSocketClientActions(int requestId, AbstractRequest request, SocketClientInterfaces.OnSocketClientAnswered onSocketClientAnswered){
            _requestId = requestId;
            _request = request;
            _onSocketClientAnswered = onSocketClientAnswered;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onConnected() {
            final TCPClient client = getTcpClient();
            // With no client, nothing is registered or sent.
            if (client != null) {
                // The listener is added before the send so that it is already in place, keyed by
                // this request's id, when the answer comes back.
                client.getInterfaces().addOnAnswered(_requestId, _onSocketClientAnswered);
                client.send(_request, false, true);
            }
        }

        @Override
        public void onPositiveResult() {
            getTcpClient().getInterfaces().removeOnAnswered(_requestId, _onSocketClientAnswered);
            getControllerActivity().stopProgress();
        }

        @Override
        public void onNegativeResult(int errorCode) {
            // Reuses the positive cleanup, removing the listener and stopping progress, before
            // showing the error for errorCode.
            onPositiveResult();
            //show errors
            ErrorCodes.showErrorMessage(requireContext(), errorCode);
        }
    }
}
