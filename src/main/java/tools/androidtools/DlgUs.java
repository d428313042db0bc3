/*
 * Shows alert, single-choice and progress dialogs as DialogFragments on an Activity's fragment
 * manager through static helpers. Each helper builds a fragment with a static factory that copies
 * the caller's title, message and listeners into fields, makes it non-cancelable and shows it
 * without a tag. Alert and choice fragments close themselves in onCreate when the system rebuilds
 * them from saved state. Progress dialogs share one static reference: getProgressDialog replaces
 * it and dismissProgressDialog clears it, so callers open and close them in that order.
 */
package tools.androidtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.util.List;

/**
 * 
 * 功能：
 * 对话框的直接调用
 *
 */
public class DlgUs
{
  /**
   * Only one progress dialog is tracked: a new getProgressDialog call closes the one still shown
   * before it replaces the reference, and one recreated by the system takes the reference over.
   */
  private static ProgressDialogFragment progressDialogFragment = null;
  
  /**
   * Confirmation dialog with one or two buttons; btnCnt decides whether a Cancel button is added
   * next to OK.
   */
  public static class AlertDialogFragment extends DialogFragment {
    private CharSequence title = null;
    private CharSequence message = null;
    /**
     * Button count: 1 shows OK only and 2 adds Cancel; the default 0 also shows OK only.
     */
    private int btnCnt = 0;
    
    /**
     * Delegates to the two-listener factory with a null negative listener, then lowers btnCnt from
     * the 2 that factory set to 1, so the dialog gets no Cancel button.
     */
    public static AlertDialogFragment newInstance(CharSequence title, CharSequence message,
        DialogInterface.OnClickListener posiLis) {
      AlertDialogFragment f = AlertDialogFragment.newInstance(title, message, posiLis, null);
      f.btnCnt = 1;
      
      return f;
    }
    
    /**
     * Two-button form: negsLis runs on Cancel and posiLis on OK; either may be null, and that
     * button then just closes the dialog.
     */
    public static AlertDialogFragment newInstance(CharSequence title, CharSequence message,
        DialogInterface.OnClickListener posiLis, DialogInterface.OnClickListener negsLis) {
      AlertDialogFragment f = new AlertDialogFragment();
      
      f.title = title;
      f.message = message;
      f.posiLis = posiLis;
      f.negsLis = negsLis;
      f.btnCnt = 2;
      
      return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics display = new DisplayMetrics();
        display = getActivity().getApplicationContext().getResources().getDisplayMetrics(); //获取屏幕
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setTextColor(Color.parseColor("#FF01b2fe"));
        // Title size grows with screen density: at density 2.0 it is 10 * 2.0 + 0.5 = 20.5, in
        // setTextSize's default sp unit.
        tv.setTextSize(10 * display.density + 0.5f);
        tv.setPadding(20, 20, 20, 20);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        
        // Only the two-listener factory leaves btnCnt at 2, so one-listener dialogs skip Cancel
        // here.
        if(btnCnt >= 2)
    		builder.setNegativeButton(android.R.string.cancel, negsLis);
            
        return builder.setPositiveButton(android.R.string.ok, posiLis)
            .setCustomTitle(tv)
            .setMessage(message)
            .create();
      }

    /**
     * The listeners are plain fields, not Bundle arguments, so they are lost if the system
     * recreates the fragment; the recreated dialog then closes (see closeIfRecreated).
     */
    private android.content.DialogInterface.OnClickListener posiLis, negsLis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      closeIfRecreated(this, savedInstanceState);
    }
  }
  
  /**
   * Single-choice list dialog with a Cancel button; a picked row is reported to itemListener with
   * its index.
   */
  public static class ChoicesDialogFragment extends DialogFragment {
    private CharSequence title = null;
    private CharSequence[] choiceNames = null;
    /**
     * Row preselected in the list; -1 preselects none.
     */
    private int checkedItem;
    private android.content.DialogInterface.OnClickListener itemListener;
    
    public static ChoicesDialogFragment newInstance(CharSequence title, CharSequence[] choiceNames,
        int checkedItem, android.content.DialogInterface.OnClickListener itemListener) {
      ChoicesDialogFragment f = new ChoicesDialogFragment();
      
      f.title = title;
      f.choiceNames = choiceNames;
      f.checkedItem = checkedItem;
      f.itemListener = itemListener;
      
      return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics display = new DisplayMetrics();
        display = getActivity().getApplicationContext().getResources().getDisplayMetrics(); //获取屏幕
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setTextColor(Color.parseColor("#FF01b2fe"));
        tv.setTextSize(10 * display.density + 0.5f);
        tv.setPadding(20, 20, 20, 20);
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                
        // Cancel only closes the dialog; itemListener is not called for it.
        builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		});
        
        // Picking a row calls itemListener with its index but does not close the dialog by itself;
        // the listener or Cancel must close it.
        return builder
            .setCustomTitle(tv)
            .setSingleChoiceItems(choiceNames, checkedItem, itemListener)
            .create();
      }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      closeIfRecreated(this, savedInstanceState);
    }
  }
  
  /**
   * 
   * 功能：
   * 简单的进度对话框
   */
  public static class ProgressDialogFragment extends DialogFragment {
    private CharSequence title = null;
    private CharSequence message = null;
    
    public static ProgressDialogFragment newInstance(CharSequence title, CharSequence message) {
    	ProgressDialogFragment f = new ProgressDialogFragment();
      
    	f.title = title;
    	f.message = message;
      
      return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Title and message are held in fields only, so a recreated fragment shows an empty
    	// dialog; it is the one that dismissProgressDialog closes from then on.
    	progressDialogFragment = this;
    	ProgressDialog dlg = new ProgressDialog(getActivity());
    
    	dlg.setTitle(title);
    	dlg.setMessage(message);
    	return dlg;
    }
	}
  
  /**
   * A dialog fragment that the system recreates (after a rotation) has lost its caller's
   * listeners, which no Bundle holds: it closes, so that no button is left that reaches nobody.
   */
  public static void closeIfRecreated(DialogFragment frag, Bundle savedInstanceState) {
    // savedInstanceState is null on a first show and non-null only when the fragment is rebuilt
    // from saved state.
    if (savedInstanceState != null)
      frag.dismiss();
  }

  private DlgUs() {
    throw new UnsupportedOperationException(getClass().getSimpleName() + " can not be instantiated.");
  }
  
  /**
   * 
   * 功能：
   * 只有确定的信息对话框
   */
  public static void getInfoDialog(Activity act, 
      CharSequence title, CharSequence message, android.content.DialogInterface.OnClickListener posiLis) {
    // setCancelable(false) means Back or a touch outside does not close the dialog; only its OK
    // button does.
    AlertDialogFragment frag = AlertDialogFragment.newInstance(title, message, posiLis);
    frag.setCancelable(false);
    
    // A new fragment is not yet added, visible or removing, so it reaches show here.
    if(!frag.isAdded() && !frag.isVisible() && !frag.isRemoving())
      frag.show(act.getFragmentManager(), null);
  }
  
  /**
   * 
   * 功能：
   * 自定义的信息对话框
   */
  public static void getConfirmDialog(Activity act, 
      CharSequence title, CharSequence message,
      android.content.DialogInterface.OnClickListener posLis, android.content.DialogInterface.OnClickListener negLis) {
    // Same flow as getInfoDialog, plus a Cancel button bound to negLis.
    AlertDialogFragment frag = AlertDialogFragment.newInstance(title, message, posLis, negLis);
    frag.setCancelable(false);
    if(!frag.isAdded() && !frag.isVisible() && !frag.isRemoving())
      frag.show(act.getFragmentManager(), null);
  }
  
  /**
   * 
   * 功能：
   * 自定义的单选对话框
   */
  public static void getChoicesDialog(Activity act, CharSequence title, CharSequence[] choiceNames,
      int checkedItem, android.content.DialogInterface.OnClickListener itemListener) {
    // Not cancelable, so only Cancel or code in the item listener closes it.
    ChoicesDialogFragment frag = ChoicesDialogFragment.newInstance(title, choiceNames, checkedItem, itemListener);
    frag.setCancelable(false);
    if(!frag.isAdded() && !frag.isVisible() && !frag.isRemoving())
      frag.show(act.getFragmentManager(), null);
  }
  
  	/**
   * 
   * 功能：
   * 自定义的单选对话框
   */
	public static void getChoicesDialog(Activity act, CharSequence title, List<String> choiceNames,
		      int checkedItem, android.content.DialogInterface.OnClickListener itemListener) {
  		// The list is copied into a String array, which serves as the CharSequence[] the other
  		// overload takes; an empty list gives a dialog with no rows, and a null list throws
  		// NullPointerException.
  		getChoicesDialog(act, title, choiceNames.toArray(new String[choiceNames.size()]), checkedItem, itemListener);
	}
  
  /**
   * 
   * 简单进度对话框
   */
  public static void getProgressDialog(Activity act, CharSequence title, CharSequence message)
  {
	    // An earlier progress fragment still shown is closed first, as nothing could reach it after.
	    if (progressDialogFragment != null && progressDialogFragment.isAdded())
	    	progressDialogFragment.dismissAllowingStateLoss();
	    // The static reference is replaced before show, so dismissProgressDialog reaches this
	    // fragment even before its dialog is created.
	    progressDialogFragment = ProgressDialogFragment.newInstance(title, message);
	    progressDialogFragment.setCancelable(false);
	    
	    if(!progressDialogFragment.isAdded() 
	    		&& !progressDialogFragment.isVisible() 
	    		&& !progressDialogFragment.isRemoving())
	    	progressDialogFragment.show(act.getFragmentManager(), null);
  }
  
  /**
   * 
   * 让进度对话框消失
   */
  public static void dismissProgressDialog()
  {
	  // Call this before the activity saves its state: dismiss commits a normal fragment
	  // transaction, unlike the state-loss variant used in getProgressDialog.
	  if(progressDialogFragment != null)
		  progressDialogFragment.dismiss();
	  
	  // Cleared every time, so a second call does nothing and getProgressDialog finds no earlier
	  // dialog.
	  progressDialogFragment = null;
  }
}
