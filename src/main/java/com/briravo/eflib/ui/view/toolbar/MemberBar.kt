/*
 * Shows a profile header: a white-tinted avatar image on the left and, to its right, a nickname
 * with a badge icon beside it, then two stacked lines of text from the profile's security bundle.
 * The five child views are created and added once in init, so the set of children is fixed.
 * onMeasure measures every child against the parent's specs and sizes the bar from those results.
 * onLayout then places the children using only their measured sizes, so it depends on measure
 * having run first. setProfile fills the texts and picks the badge's tint mode and visibility, and
 * those changes show through the next measure and layout pass.
 */
package com.briravo.eflib.ui.view.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import com.briravo.eflib.storage.profile.v1.SecurityBundle

@SuppressLint("ResourceType")
@Keep
class MemberBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    private var imgAvatar = AppCompatImageView(context)
    private var txtNickName = AppCompatTextView(context)
    private var txtMember = AppCompatTextView(context)
    private val txtMail = AppCompatTextView(context)
    private val imgVip = AppCompatImageView(context)
    private val efTheme = EfTheme(context)
    /**
     * Gap from the theme, used between the avatar and the text column and between the rows of
     * text.
     */
    private val itemPadding: Int = efTheme.itemPaddingDefault
    /**
     * Default bitmap size of 100dp by 100dp and 20dp inner padding; XML attributes can override
     * all three in init.
     */
    private var avatarWidth = efTheme.dp2px(100F).toInt()
    private var avatarHeight = efTheme.dp2px(100F).toInt()
    private var avatarPadding = efTheme.dp2px(20F).toInt()

    init {
        addView(imgAvatar)
        addView(txtNickName)
        addView(txtMember)
        addView(txtMail)
        addView(imgVip)

        // Attributes are read only when the view is inflated with an attribute set. Each one falls
        // back to its dp default and is truncated to whole pixels.
        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.MemberBar,0, 0)
            avatarWidth = array.getDimension(2, avatarWidth.toFloat()).toInt()
            avatarHeight = array.getDimension(0, avatarHeight.toFloat()).toInt()
            avatarPadding = array.getDimension(1, avatarPadding.toFloat()).toInt()
            // The typed array must not be used after recycle, so every value is copied into the
            // fields first.
            array.recycle()
        }

        // The drawable is tinted white and then rasterised at avatarWidth by avatarHeight, so the
        // XML sizes set the bitmap's pixel size. If the drawable is null, the safe calls pass a
        // null bitmap and the avatar stays empty.
        val avatar = ResourcesCompat.getDrawable(resources, R.drawable.iclauncher_foreground, context.theme)
        avatar?.setTint(Color.WHITE)
        imgAvatar.setImageBitmap(avatar?.toBitmap(avatarWidth, avatarHeight))
        // With wrap-content layout params the image view measures as the bitmap plus this padding
        // on each side; for example, 200 px plus 2 × 40 px gives 280 px.
        imgAvatar.setPadding(avatarPadding,avatarPadding,avatarPadding,avatarPadding)
        imgAvatar.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgAvatar.adjustViewBounds = true
        txtNickName.setTextColor(efTheme.colorOnPrimary)
        txtNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, efTheme.textSize)
        txtMember.setTextColor(efTheme.colorOnPrimary)
        // A fixed 32 px that is not scaled by density, unlike the nickname, which uses the theme's
        // text size.
        txtMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f)
        txtMail.setTextColor(efTheme.colorOnPrimary)
        txtMail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32.0f)
        imgVip.setImageResource(R.drawable.ic_item_vip)
    }

    /**
     * Only the measured sizes from onMeasure are used. The avatar is centred over the full height
     * b - t; for example, a height of 300 and an icon of 280 give a top of 10.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val widthIcon = imgAvatar.measuredWidth
        val heightIcon = imgAvatar.measuredHeight
        val widthNick = txtNickName.measuredWidth
        val heightNick = txtNickName.measuredHeight
        val widthMember = txtMember.measuredWidth
        val heightMember = txtMember.measuredHeight
        val widthMail = txtMail.measuredWidth
        val heightMail = txtMail.measuredHeight
        val widthVip = imgVip.measuredWidth
        val heightVip = imgVip.measuredHeight

        var left: Int
        var top: Int
        var right: Int
        var bottom: Int

        // Avatar and NickName
        left = paddingStart
        top = (b - t - heightIcon) / 2
        right = left + widthIcon
        bottom = top + heightIcon
        imgAvatar.layout(left, top, right, bottom)
        left = paddingStart + widthIcon + itemPadding
        top = paddingTop + itemPadding
        right = left + widthNick
        bottom = top + heightNick
        txtNickName.layout(left, top, right, bottom)
        // CertifyVip and NickName
        left += widthNick + itemPadding
        top = paddingTop + itemPadding
        right = left + widthVip
        bottom = top + heightVip
        imgVip.layout(left, top, right, bottom)
        // Member and Mail
        left = paddingStart + widthIcon + itemPadding
        // top still holds paddingTop + itemPadding, so the member line starts below the taller of
        // the nickname and the badge. For example, with paddingTop 0, itemPadding 16, nick 40 and
        // vip 48, top is 16 + 48 + 16 = 80.
        top += Math.max(heightNick, heightVip) + itemPadding
        right = left + widthMember
        bottom = top + heightMember
        txtMember.layout(left, top, right, bottom)
        // The mail line starts at the member line's bottom, with no gap between them.
        top = bottom
        right = left + widthMail
        bottom = top + heightMail
        txtMail.layout(left, top, right, bottom)

    }

    /**
     * Each child is measured against the parent's full specs, without subtracting this view's
     * padding or the space taken by siblings.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChild(imgAvatar, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtNickName, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtMember, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtMail, widthMeasureSpec, heightMeasureSpec)
        measureChild(imgVip, widthMeasureSpec, heightMeasureSpec)

        val avatarWidth =  imgAvatar.measuredWidth
        val avatarHeight = imgAvatar.measuredHeight
        val nickWidth = txtNickName.measuredWidth
        val nickHeight = txtNickName.measuredHeight
        val memberWidth = txtMember.measuredWidth
        val memberHeight = txtMember.measuredHeight
        val mailWidth = txtMail.measuredWidth
        val mailHeight = txtMail.measuredHeight
        val vipWidth = imgVip.measuredWidth
        val vipHeight = imgVip.measuredHeight

        val desiredWidth: Int
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight: Int
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // The text column is as wide as the widest of its rows; for example, nick 200 + vip 48 =
        // 248 against member 300 and mail 260 gives 300.
        val maxWidth1 = Math.max(nickWidth + vipWidth, memberWidth)
        val maxWidth2 = Math.max(maxWidth1, mailWidth)
        val width = paddingStart + itemPadding + avatarWidth + maxWidth2 + itemPadding + paddingEnd
        // EXACTLY takes the parent's size, AT_MOST clamps the content width to it, and UNSPECIFIED
        // uses the content width.
        desiredWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                widthSize
            }
            MeasureSpec.AT_MOST -> {
                Math.min(widthSize, width)
            }
            else -> { // MeasureSpec.UNSPECIFIED
                width
            }
        }

        val maxHeight1 = Math.max(nickHeight, vipHeight)
        // The content height is the taller of the avatar and the three stacked text rows; for
        // example, an avatar of 280 against 40 + 40 + 48 = 128 gives 280.
        val maxHeight2 = Math.max(avatarHeight, memberHeight + mailHeight + maxHeight1)
        val height = maxHeight2 + paddingTop + paddingBottom
        desiredHeight = when(heightMode) {
            MeasureSpec.EXACTLY -> {
                heightSize
            }
            MeasureSpec.AT_MOST -> {
                Math.min(heightSize, height)
            }
            else -> { // MeasureSpec.UNSPECIFIED
                height
            }
        }

        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    /**
     * Both bundles are built from the same profile: the nickname comes from the personal bundle,
     * and the other texts and the member type come from the security bundle.
     */
    fun setProfile(profile: ProfileSchema) {

        val securityBundle = SecurityBundle.from(profile)
        val personalBundle = PersonalBundle.from(profile)

        txtNickName.text = personalBundle.nickName
        txtMember.text = securityBundle.member
        txtMail.text = securityBundle.mail
        // Values 1 and 2 both show the badge but with different tint modes; any other value hides
        // it with GONE.
        when(securityBundle.memberType) {
            1 -> {
                imgVip?.imageTintMode = PorterDuff.Mode.SRC_IN
                imgVip?.visibility = View.VISIBLE
            }
            2 -> {
                imgVip?.imageTintMode = PorterDuff.Mode.DST_IN
                imgVip?.visibility = View.VISIBLE
            }
            else -> {
                imgVip.visibility = View.GONE
            }
        }

    }

}
