/*
 * Builds a centred overlay dialog whose bordered panel stacks a one-line title, a scrollable
 * message and a horizontal button row, all sized from the screen in the constructor. showOptions
 * fills the title, message and buttons and may be called again, since it clears the old buttons
 * first. Each button click passes the reply key and that button's tag to the listener. The dialog
 * fades in and out through its alpha property.
 */
package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.StyledButton;
import com.cisco.veop.sf_sdk.log.DisplayUtils;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.DocumentStore.MessageContent;

import java.util.List;

@SuppressLint("ViewConstructor")
public class OptionDialog extends DialogScreen
{

  /**
   * Receives the reply key given to showOptions and the tag of whichever button was clicked.
   */
  public interface OptionSelectListener
  {
    public void onSelected(MessageContent replyKey, Object selectedOption);
  }

  /**
   * Fixed once in the constructor; the message height is whatever space remains after the title,
   * the button row and the margins.
   */
  private final int              dialogWidth;
  private final int              dialogHeight;
  private final int              marginLeft;
  private final int              marginTop;
  private final int              titleWidth;
  private final int              titleHeight;
  private final int              buttonRowWidth;
  private final int              buttonRowHeight;
  private final int              messageWidth;
  private final int              messageHeight;

  /**
   * Created once in the constructor and reused by every showOptions call.
   */
  private LinearLayout           panel           = null;
  private StyledTextView         titleView       = null;
  private StyledTextView         messageView     = null;
  private LinearLayout           buttonRow       = null;

  @SuppressLint("RtlHardcoded")
  public OptionDialog(Context context)
  {
    super(context, null);

    // Large screens get 80% of each dimension and others 95%; for example, on a large 1920x1080
    // screen the dialog is 1536x864, with margins of 192 and 108.
    if (ClientUiCommon.isLargeScreen())
    {
      dialogWidth = (int) (ClientUiCommon.getScreenWidth() * 0.8f);
      dialogHeight = (int) (ClientUiCommon.getScreenHeight() * 0.8f);

      marginLeft = (ClientUiCommon.getScreenWidth() - dialogWidth) / 2;
      marginTop = (ClientUiCommon.getScreenHeight() - dialogHeight) / 2;
    }
    else
    {
      dialogWidth = (int) (ClientUiCommon.getScreenWidth() * 0.95f);
      dialogHeight = (int) (ClientUiCommon.getScreenHeight() * 0.95f);

      marginLeft = (ClientUiCommon.getScreenWidth() - dialogWidth) / 2;
      marginTop = (ClientUiCommon.getScreenHeight() - dialogHeight) / 2;
    }

    titleWidth = dialogWidth;
    titleHeight = ClientUiCommon.dialogTitleHeight;

    buttonRowWidth = dialogWidth;
    buttonRowHeight = ClientUiCommon.buttonHeight;

    messageWidth = dialogWidth;
    // Subtracts three default margins: the message and button row top margins account for two of
    // them.
    messageHeight = dialogHeight - (titleHeight + ClientUiCommon.defaultMargin * 2 + buttonRowHeight + ClientUiCommon.defaultMargin);

    ClientUiCommon.setBackgroundColor(this, ClientUiCommon.overlayBackgroundColor);

    // A 1dp ring around the content, where onDraw paints the panel borders.
    int extraPixel = DisplayUtils.dpToPx(1.0f);

    //
    // Container
    //

    panel = new LinearLayout(context)
    {
      @Override
      protected void onDraw(Canvas canvas)
      {
        super.onDraw(canvas);
        drawBorders(true, true, true, true, canvas, this);
      }
    };

    // Growing the panel by two extra pixels and shifting it back by one keeps the content area at
    // exactly dialogWidth by dialogHeight, at the computed margins.
    RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(dialogWidth + extraPixel * 2, dialogHeight + extraPixel * 2);

    panelParams.setMarginStart(marginLeft - extraPixel);
    panelParams.topMargin = marginTop - extraPixel;

    panel.setLayoutParams(panelParams);
    panel.setPadding(extraPixel, extraPixel, extraPixel, extraPixel);
    ClientUiCommon.setBackgroundColor(panel, ClientUiCommon.dialogBackgroundColor);
    panel.setOrientation(LinearLayout.VERTICAL);

    addView(panel);

    //
    // Title
    //

    titleView = new StyledTextView(context);
    titleView.setLayoutParams(new LinearLayout.LayoutParams(titleWidth, titleHeight));
    titleView.setMaxLines(1);
    titleView.setIncludeFontPadding(false);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setGravity(Gravity.CENTER);
    titleView.setPaddingRelative(0, 0, 0, 0);
    titleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.titleFont));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.titleTextSize);
    titleView.setTextColor(ClientUiCommon.dialogTextColors.getColor());
    titleView.setUiTextCase(ClientUiCommon.titleTextCase);

    panel.addView(titleView);

    //
    // Message
    //

    messageView = new StyledTextView(context);
    // Two margins narrower than the dialog, one on each side, starting one default margin in from
    // the start edge.
    LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(messageWidth - ClientUiCommon.defaultMargin * 2, messageHeight);
    messageParams.setMarginStart(ClientUiCommon.defaultMargin);
    messageParams.topMargin = ClientUiCommon.defaultMargin;
    messageView.setLayoutParams(messageParams);
    messageView.setSingleLine(false);
    messageView.setIncludeFontPadding(false);
    messageView.setPaddingRelative(0, 0, 0, 0);
    messageView.setGravity(Gravity.START);
    messageView.setCursorVisible(false);
    messageView.setVerticalScrollBarEnabled(true);
    // Together with the fixed height, this lets long messages scroll inside the view.
    messageView.setMovementMethod(new ScrollingMovementMethod());
    messageView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    messageView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.messageFont));
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.messageTextSize);
    messageView.setTextColor(ClientUiCommon.dialogTextColors.getColor());
    messageView.setUiTextCase(ClientUiCommon.messageTextCase);

    panel.addView(messageView);

    //
    // Button row
    //

    buttonRow = new LinearLayout(context);
    LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(buttonRowWidth, buttonRowHeight);
    buttonRowParams.topMargin = ClientUiCommon.defaultMargin;
    buttonRow.setLayoutParams(buttonRowParams);
    buttonRow.setOrientation(LinearLayout.HORIZONTAL);
    buttonRow.setGravity(Gravity.CENTER);
    panel.addView(buttonRow);
  }

  public void showOptions(Context context, String message, final MessageContent replyKey, List<String> optionTitles, List<Object> optionTags, final OptionSelectListener listener)
  {
    // Message body is HTML
    String messageStr = replyKey.getContent();
    // The body comes from the reply key's content, not from the message argument. Android 24 and
    // later require the mode flag, and toString drops all spans, so only plain text reaches the
    // view.
    String messageHtml = (Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(messageStr, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(messageStr)).toString();

    // Customize the dialog
    titleView.setText(TextUtils.isEmpty(message) ? "" : message);
    // Clears buttons from any earlier call so they do not pile up.
    buttonRow.removeAllViews();
    messageView.setText(messageHtml);

    // One listener shared by all buttons; it tells them apart by the clicked view's tag. With a
    // null listener, clicks do nothing.
    OnClickListener messageHtmlClickListener = new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (listener != null)
          listener.onSelected(replyKey, v.getTag());
      }
    };

    // Add the buttons required for the given options
    int buttonCount = optionTitles.size();

    // optionTags must hold at least as many entries as optionTitles, or get(i) throws; extra tags
    // are ignored.
    for (int i = 0; i < buttonCount; i++)
    {
      String buttonTitle = optionTitles.get(i);
      Object buttonTag = optionTags.get(i);

      StyledButton button = new StyledButton(context, ClientUiCommon.buttonStyle);
      // Each button sizes to its text and fills the row height.
      button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
      button.setBackgroundColor(ClientUiCommon.dialogBackgroundColor.getColor());
      button.setUiTextTypeface(ClientUiCommon.getFontEntry(ClientUiCommon.buttonFont));
      button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.titleTextSize);
      button.setOnClickListener(messageHtmlClickListener);
      
      button.setText(buttonTitle);
      button.setTag(buttonTag);

      buttonRow.addView(button);

      // Spacers go only between buttons, so three options produce two spacers, each ten default
      // margins wide.
      if (i < buttonCount - 1)
      {
        // Spacer between buttons
        
        Space buttonSpace = new Space(context);
        buttonSpace.setLayoutParams(new LinearLayout.LayoutParams(ClientUiCommon.defaultMargin * 10, ClientUiCommon.buttonHeight));
        buttonRow.addView(buttonSpace);
      }
    }
  }

  @Override
  public Animator createTransitionAnimator(boolean appearing, ScreenStack.TransitionType transitionType)
  {
    // Fade in on appearing; fade out with deceleration on hiding. transitionType does not affect
    // either animation.
    if (appearing)
    {
      return ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
    }
    else
    {
      ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
      alphaAnimator.setInterpolator(new DecelerateInterpolator());
      return alphaAnimator;
    }
  }

  /**
   * Screen data errors are not acted on by this dialog.
   */
  @Override
  protected void onError(AppCache.ScreenData screenData, Exception e)
  {
  }

  @Override
  public void onShown(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
  {
  }

  @Override
  public void onHide(OverlayScreen testOverlay, ScreenStack.TransitionType transitionType)
  {
    // Base hide handling runs first; then the shown flag is cleared.
    super.onHide(testOverlay, transitionType);
    isScreenShown = false;
  }

  @Override
  public String getContentViewName()
  {
    return "option_dialog";
  }

  @Override
  protected void animateIn(Context context)
  {
    // Clearing the flag before showing the panel means later calls do nothing until
    // animateInPending is set again.
    if (animateInPending)
    {
      animateInPending = false;
      setViewsVisible(true, false, new View[] { panel });
    }
  }
}
