/*
 * Builds the sign-in form in code and passes its two fields to the session manager's login. Each
 * press of the button takes a new attempt number. Only a reply whose number is still current,
 * while the screen still has an activity, touches the views; a reply overtaken by a later press or
 * by reset is dropped. The task scheduler observes the transitioner from view creation until the
 * view is destroyed.
 */
package com.cisco.veop.client.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.MainActivity;
import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.auth.AuthService;
import com.cisco.veop.sf_sdk.client.DefaultSessionManager;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.vodafone.pearlandroid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in screen: a user name and a password. An accepted account opens the session (the
 * activity then shows the TV hub); a refusal shows why under the form and the screen stays.
 */
public class LoginScreen extends OverlayScreen
{
    /**
     * Counts the sign-ins asked for; reset() makes the ones still in flight stale, so their outcome
     * is dropped.
     */
    private static int attempt = 0;

    /**
     * Kept so signIn and its callbacks can read the fields, toggle the button and show the error;
     * they are set in onCreateView, so signIn can only run after it.
     */
    private EditText usernameField = null;
    private EditText passwordField = null;
    private Button signInButton = null;
    private TextView errorView = null;

    /**
     * The session ends: a sign-in still in flight no longer counts.
     */
    public static void reset()
    {
        // Any reply that carries an earlier number now fails the current == attempt check in
        // signIn.
        attempt++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        Context context = getContext();

        container = new InsetsLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(ClientFlags.backgroundColor);

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER_HORIZONTAL);
        // The form is 400 dp wide but never wider than the screen; on a screen narrower than
        // dpToPx(400) pixels, Math.min gives it the full screen width.
        RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(Math.min(ClientUiCommon.getScreenWidth(), ClientUiCommon.dpToPx(400)), RelativeLayout.LayoutParams.WRAP_CONTENT);
        formParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(form, formParams);

        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.application_logo);
        form.addView(logo);

        usernameField = createField(context, R.string.DIC_SIGN_IN_USERNAME, InputType.TYPE_CLASS_TEXT);
        form.addView(usernameField);
        // The password variation masks the typed characters; it is a variation of the text class,
        // so the two flags are combined.
        passwordField = createField(context, R.string.DIC_SIGN_IN_PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordField);

        signInButton = new Button(context);
        signInButton.setText(LocalizedStrings.getInstance().getString(R.string.DIC_SIGN_IN_SIGN_IN));
        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signIn();
            }
        });
        form.addView(signInButton);

        errorView = new TextView(context);
        errorView.setTextColor(ClientUiCommon.textColors.getColor());
        errorView.setGravity(Gravity.CENTER);
        // Hidden until a failure, and GONE rather than INVISIBLE, so it takes no room in the form
        // until then.
        errorView.setVisibility(View.GONE);
        form.addView(errorView);

        // Popups (such as the exit question) show over this screen too, without animation.
        transitioner = new Transitioner(this);
        TaskScheduler.getInstance().addObserver(transitioner);

        return container;
    }

    @Override
    public void onDestroyView()
    {
        // Paired with addObserver in onCreateView, so the scheduler stops notifying this screen's
        // transitioner once its view is gone.
        TaskScheduler.getInstance().removeObserver(transitioner);

        super.onDestroyView();
    }

    /**
     * A dialog on screen takes Back.
     */
    @Override
    public boolean onBackPressed()
    {
        return transitioner.handleBackPressed();
    }

    /**
     * The sign-in screen has no stack of screens, so it runs no transitions.
     */
    @Override
    public void performTransition(ScreenStack.TransitionType type, Class<? extends ContentScreen> previousType,
                                  Class<? extends ContentScreen> nextType, View previousView, View nextView)
    {
        // NOTE: Do nothing.
    }

    private void signIn()
    {
        // The pre-increment gives this sign-in a fresh number. For example, if attempt is 3, this
        // call takes 4, and a late reply to call 3 then fails the check in both callbacks.
        final int current = ++attempt;
        errorView.setVisibility(View.GONE);
        // Disabled until a current reply enables it again, so repeated presses cannot send more
        // requests while one is in flight.
        signInButton.setEnabled(false);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", usernameField.getText().toString());
        params.put("password", passwordField.getText().toString());
        DefaultSessionManager.getInstance().login(params, new AuthService.LoginResultCallback()
        {
            @Override
            public void onSuccess(Map<String, Object> params, Object userData)
            {
                // The screen may have left its activity while the request ran; in that case the
                // views and the activity cast are skipped.
                if ((current == attempt) && (getActivity() != null))
                {
                    signInButton.setEnabled(true);
                    // Emptied so the password does not stay in the form after the session opens.
                    passwordField.setText("");
                    ((MainActivity) getActivity()).onSessionReady();
                }
            }

            @Override
            public void onFailure(Map<String, Object> params, Object userData, Object errorData)
            {
                if ((current == attempt) && (getActivity() != null))
                {
                    signInButton.setEnabled(true);
                    // The back end refuses an unknown account with 401; anything else means it
                    // could not be asked.
                    boolean refused = (errorData instanceof AppServerClient.ServerException)
                            && "401".equals(((AppServerClient.ServerException) errorData).errorCode);
                    // A ServerException with errorCode "401" selects the credentials text. Any
                    // other code, such as "500", or an error that is not a ServerException,
                    // selects the unreachable text.
                    errorView.setText(LocalizedStrings.getInstance().getString(refused ?
                            R.string.DIC_ERROR_SIGN_IN_FAILED_CREDENTIALS : R.string.DIC_ERROR_SIGN_IN_FAILED_UNREACHABLE));
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds one single-line field at 18 sp with a localized hint; the input type passed in
     * decides whether its text is masked.
     */
    private static EditText createField(Context context, int hintResId, int inputType)
    {
        EditText field = new EditText(context);
        field.setHint(LocalizedStrings.getInstance().getString(hintResId));
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        return field;
    }
}
