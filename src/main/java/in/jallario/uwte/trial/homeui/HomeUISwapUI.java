package in.jallario.uwte.trial.homeui;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Hooks into layout xmls of calls, chats and contact picker
 * and move some of the elements to the right
 */

public class HomeUISwapUI {

    /**
     * Active only when the "move contact photo to right" preference is on. Each hook casts
     * children by position, so it depends on WhatsApp's row layouts keeping the child order and
     * view types shown. Otherwise the hook throws a ClassCastException or hits a null.
     */
    public static void handleInitPackageResources(final XSharedPreferences preferences, XC_InitPackageResources.InitPackageResourcesParam resparam) {

        if (!resparam.packageName.equals("com.whatsapp")) {
            return;
        }

        final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);

        // if "swap user interface" is ticked
        if (preferences.getBoolean("pref_key_move_contact_photo_to_right", false)) {

            // Read once here and captured by the divider loader. The module's divider_gray is used
            // when no colour is stored.
            final int mListDividerColour = preferences.getInt("pref_key_creative_theme_divider_colour", modRes.getColor(R.color.divider_gray));

            // swapping for recent calls tab
            resparam.res.hookLayout("com.whatsapp", "layout", "calls_row", new XC_LayoutInflated() {
                @Override
                public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {

                    // Parent view has the profile photo, name, number of other users in grp and time
                    RelativeLayout mParent = (RelativeLayout) liparam.view.getRootView();

                    // child 1: profile photo
                    FrameLayout mProfilePhotoContainer = (FrameLayout) mParent.getChildAt(0);

                    // child 2: icon, name and number of group participants, status
                    LinearLayout mThree = (LinearLayout) mParent.getChildAt(1);

                    // child 3:
                    LinearLayout mDate = (LinearLayout) mParent.getChildAt(2);

                    //Child 1: Move the profile photo to the right
                    RelativeLayout.LayoutParams mWidgetFieldParams = (RelativeLayout.LayoutParams) mProfilePhotoContainer.getLayoutParams();
                    // Setting ALIGN_PARENT_RIGHT and clearing ALIGN_PARENT_LEFT (an anchor of 0
                    // removes a rule) must go together. With both rules set, the container would
                    // stretch between both parent edges.
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    mProfilePhotoContainer.setLayoutParams(mWidgetFieldParams);
                    // Padding is in raw pixels, not dp, so 14 appears narrower on denser screens.
                    mProfilePhotoContainer.setPadding(0, 0, 14, 0);

                    //Child 2: Move name and status indicator to the left of the profile photo
                    RelativeLayout.LayoutParams mTwoLayout = (RelativeLayout.LayoutParams) mThree.getLayoutParams();
                    // Places the middle block between the date on the left and the photo on the
                    // right.
                    mTwoLayout.addRule(RelativeLayout.LEFT_OF, mProfilePhotoContainer.getId());
                    mTwoLayout.addRule(RelativeLayout.RIGHT_OF, mDate.getId());
                    mThree.setLayoutParams(mTwoLayout);

                    //Child 3: Move call date and time to the left
                    RelativeLayout.LayoutParams mDateLayout = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
                    mDateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The date is flipped in the same way: one parent edge is set and the opposite
                    // one is cleared.
                    mDateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    mDate.setLayoutParams(mDateLayout);
                    // The left padding of 14 px mirrors the photo's right padding.
                    mDate.setPadding(14, 0, 0, 0);
                }
            });


            // swapping for recent chats tab
            resparam.res.hookLayout("com.whatsapp", "layout", "conversations_row", new XC_LayoutInflated() {
                @Override
                public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {

                    // Parent view has the icon
                    RelativeLayout mParent = (RelativeLayout) liparam.view.getRootView();

                    // child 1: profile photo
                    FrameLayout mProfilePhotoContainer = (FrameLayout) mParent.getChildAt(0);

                    // child 2: time, number unread messages, message states
                    LinearLayout mThree = (LinearLayout) mParent.getChildAt(1);

                    //Child 1: Move the profile photo to the right
                    RelativeLayout.LayoutParams mWidgetFieldParams = (RelativeLayout.LayoutParams) mProfilePhotoContainer.getLayoutParams();
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    mProfilePhotoContainer.setLayoutParams(mWidgetFieldParams);
                    mProfilePhotoContainer.setPadding(0, 0, 14, 0);

                    //Child 2: Move the child 2 to the left of the user photo
                    RelativeLayout.LayoutParams mTwoLayout = (RelativeLayout.LayoutParams) mThree.getLayoutParams();
                    mTwoLayout.addRule(RelativeLayout.LEFT_OF, mProfilePhotoContainer.getId());
                    // Clearing RIGHT_OF leaves the photo as the block's only horizontal anchor.
                    mTwoLayout.addRule(RelativeLayout.RIGHT_OF, 0 );
                    mThree.setLayoutParams(mTwoLayout);

                }
            });

            // contact_picker_row
            resparam.res.hookLayout("com.whatsapp", "layout", "contact_picker_row", new XC_LayoutInflated() {
                @Override
                public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                    //Parent: RelativeLayout
                    RelativeLayout mParent = (RelativeLayout) liparam.view.getRootView();

                    // first child of the parent, RelativeLayout
                    // Child 0: Photo_Container, Child 1: Name, Child 2: LinearLayout
                    // LinearLayout contains these items: message classification icon, status icon(only on chats tab),
                    // number of participants in group, time of your last message in chat
                    RelativeLayout mWidget = (RelativeLayout) mParent.getChildAt(0);

                    // Retrieving the Child1: Photo Container
                    // and contains the profile photo, the tick on top of profile photo and the red tag for number of unread messages
                    FrameLayout mProfilePhotoContainer = (FrameLayout) mWidget.getChildAt(0);

                    // Retrieving the Child 2: Status text
                    // contains the status text
                    TextView mStatus = (TextView) mWidget.getChildAt(1);

                    // Retrieving the Child 3: Linear Layout
                    // contains these items: Call Icon, Date and Time, called_video_call, called_audio duration
                    LinearLayout mThree = (LinearLayout) mWidget.getChildAt(2);

                    //Child 1: Move the user photo to the right
                    RelativeLayout.LayoutParams mWidgetFieldParams = (RelativeLayout.LayoutParams) mProfilePhotoContainer.getLayoutParams();
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mWidgetFieldParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    mProfilePhotoContainer.setLayoutParams(mWidgetFieldParams);

                    // changing padding
                    mProfilePhotoContainer.setPadding(0, 0, 14, 0);

                    //Child 2: Move the Linear Layout to the left of the user photo
                    RelativeLayout.LayoutParams mTwoLayout = (RelativeLayout.LayoutParams) mThree.getLayoutParams();

                    mTwoLayout.addRule(RelativeLayout.LEFT_OF, mProfilePhotoContainer.getId());
                    // The block is RIGHT_OF the status while the status is BELOW the block. This
                    // does not form a cycle, because RelativeLayout resolves horizontal and
                    // vertical rules separately.
                    mTwoLayout.addRule(RelativeLayout.RIGHT_OF, mStatus.getId());
                    mThree.setLayoutParams(mTwoLayout);

                    // Child 3: Move status text under name and on the left
                    RelativeLayout.LayoutParams mStatusLayout = (RelativeLayout.LayoutParams) mStatus.getLayoutParams();

                    // align to the left
                    mStatusLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    mStatusLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The margin is in raw pixels, and the left margin of 14 matches the photo's
                    // padding. Changing the params object only takes effect once setLayoutParams
                    // is called below.
                    mStatusLayout.setMargins(14, 0, 0, 0);
                    mStatusLayout.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    mStatusLayout.addRule(RelativeLayout.BELOW, mThree.getId());
                    mStatus.setLayoutParams(mStatusLayout);

                }
            });

            // Replacing the Divider
            resparam.res.setReplacement("com.whatsapp", "drawable", "conversations_list_divider", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources xResources, int i) throws Throwable {

                    // This divider replacement is registered only while swapping is on. Its colour
                    // was fixed when the method ran.
                    Drawable mDividerClone = modRes.getDrawable(R.drawable.conversations_list_divider);
                    // SRC_OVER composites the colour on top of each divider pixel. An opaque
                    // colour therefore replaces those pixels outright, while a translucent one
                    // tints them.
                    mDividerClone.setColorFilter(mListDividerColour, PorterDuff.Mode.SRC_OVER);

                    return mDividerClone;
                }
            });


        }



    }
}
