/*
 * A compound button made of an image that shows the liked state and a text count, inflated from
 * social_toolbar_button into the button itself. Selecting it passes the state on to the image, and
 * setText changes only the count.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;

public class SocialLikeToolBarButton extends LinearLayout
{
    private ImageView m_likeStateButton;
    private TextView m_tallyCount;

    public SocialLikeToolBarButton(Context context)
    {
        super(context);

        init(context, null);
    }

    public SocialLikeToolBarButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    /**
     * The optional SocialButton attribute at index 0 gives the image resource; the default -1
     * means none was set, and the image then stays as the layout defines it. The count always
     * starts as "0".
     */
    private void init(Context acontext, AttributeSet attrs)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.social_toolbar_button, this, true);

        m_likeStateButton = (ImageView) view.findViewById(R.id.btn_like_state);
        m_tallyCount = (TextView) view.findViewById(R.id.txt_tally_count);

        if ( attrs != null )
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SocialButton);

            int btnId = a.getResourceId(0, -1);

            if ( btnId != -1 )
            {
                setButtonResource(btnId);
            }

            // The TypedArray must be recycled after its values are read.
            a.recycle();
        }

        m_tallyCount.setText("0");
    }

    /**
     * This sets the image's background, while setButtonResource sets its content, so both can show
     * at once.
     */
    public void setButtonDrawable(Drawable d)
    {
        m_likeStateButton.setBackgroundDrawable(d);
    }

    public void setButtonResource(int id)
    {
        m_likeStateButton.setImageResource(id);
    }

    public void setText(CharSequence chars)
    {
        m_tallyCount.setText(chars);
    }

    @Override
    public void setSelected(boolean newState)
    {
        // The layout itself and the image both take the new state, so state-dependent drawables on
        // either follow it.
        super.setSelected(newState);

        m_likeStateButton.setSelected(newState);
    }
}
