package com.linecorp.LGBB3.push.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A translucent, title-less dialog that shows a message and two buttons, inflated from the app's
 * "dialog_push" layout, which is found by name at runtime. The constructor only stores the content
 * and listeners. onCreate, which runs when the dialog is first shown, inflates the layout, finds
 * the text and button views by their resource names and then applies the stored values. The left
 * button reports BUTTON_NEGATIVE and the right button BUTTON_POSITIVE to its listener, passing
 * this dialog.
 */
public class PushDialog extends Dialog
{	
	LinearLayout rootLayoutForDialog = null;
	
	private TextView mContentView;
	private Button mLeftButton;
	private Button mRightButton;
	
	private String mContent;
	private DialogInterface.OnClickListener mLeftClickListener;
	private DialogInterface.OnClickListener mRightClickListener;

	public PushDialog(Context context, String content, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener)
	{
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        
        mContent = content;
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;
        
        Log.i("PushDialog", "PushDialog constructor content : " + content);
    }    
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Log.i("PushDialog", "onCreate() 1");
        
        WindowManager.LayoutParams lpWindow=new WindowManager.LayoutParams();
        // The dim flag with a 0.8 amount darkens whatever lies behind the dialog.
        lpWindow.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount=0.8f;
        getWindow().setAttributes(lpWindow);
                
		Resources res = getContext().getResources();
		// getIdentifier looks the layout up by name in the host package, so this class needs no
		// compiled R reference. It returns 0 when no resource has that name.
		int layoutID = res.getIdentifier("dialog_push", "layout", getContext().getPackageName());
        rootLayoutForDialog = (LinearLayout)View.inflate (getContext(), layoutID, null);
        if(rootLayoutForDialog == null)        	
        	Log.i("PushDialog", "rootLayoutForDialog == null");
        setContentView(rootLayoutForDialog);

        Log.i("PushDialog", "onCreate() 2");
                 
        mContentView = (TextView) rootLayoutForDialog.findViewById( res.getIdentifier("push_dlg_content", "id",getContext().getPackageName()) );
        mLeftButton = (Button) rootLayoutForDialog.findViewById( res.getIdentifier("push_dlg_button_left", "id",getContext().getPackageName()) );
        mRightButton = (Button) rootLayoutForDialog.findViewById( res.getIdentifier("push_dlg_button_right", "id",getContext().getPackageName()) );
        
        Log.i("PushDialog", "onCreate() 3");
        
        // Content and listeners are applied here rather than in the constructor, because the views
        // exist only after setContentView.
        setContent(mContent);
        setClickListener(mLeftClickListener, mRightClickListener);
        
        Log.i("PushDialog", "onCreate() 4");        
    }
    
    /**
     * Returns the view, if any, whose id matches the dialog_push layout resource id, logging the
     * package name and id used.
     */
    LinearLayout getLayout(){    	
    	Resources res = getContext().getResources();
		if (res == null)
    		Log.i("PushDialog", "res == null");
    	Log.i("PushDialog", "getContext().getPackageName():" + getContext().getPackageName() );
		int layoutID = res.getIdentifier("dialog_push", "layout", getContext().getPackageName());
		Log.i("PushDialog", "layoutID:" + layoutID );
        if (findViewById(layoutID) == null)
        	Log.i("PushDialog", "findViewById(layoutID) is null");
		return  (LinearLayout)findViewById(layoutID);
    }

    private void setContent(String content)
    {
    	mContentView.setText(content);
    }
    
	private void setClickListener(DialogInterface.OnClickListener left, DialogInterface.OnClickListener right)
    {
		// A null listener leaves that button without a click handler, so tapping it does nothing.
		if (left != null)
		{
			mLeftButton.setOnClickListener(new View.OnClickListener() 
	        {
				@Override 
				public void onClick(View view) 
				{ 
					// The dialog is not dismissed here; closing it is left to the listener.
					left.onClick(PushDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}
		
		if (right != null)
		{
			mRightButton.setOnClickListener(new View.OnClickListener() 
	        {
				@Override 
				public void onClick(View view) 
				{ 
					right.onClick(PushDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
		}
    }
}
