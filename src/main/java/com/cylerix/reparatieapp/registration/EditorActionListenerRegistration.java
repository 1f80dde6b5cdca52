/*
 * Calls a named method on another object when the soft keyboard's send action fires on a text
 * field. The constructor looks that method up by name through reflection on the caller's class,
 * and onEditorAction invokes it on the caller for IME_ACTION_SEND only, reporting that event as
 * consumed. Every other action is passed back unhandled, and lookup or call failures are logged
 * rather than thrown.
 */
package com.cylerix.reparatieapp.registration;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//*********************************************************************************************************************
public class EditorActionListenerRegistration implements TextView.OnEditorActionListener
{
    /**
     * The object the callback is invoked on; it must be an instance of the class that declares the
     * method.
     */
    private Object _caller;
    /**
     * Set once in the constructor and stays null if the lookup fails.
     */
    private Method _callbackSend;

    //******************************************************************************************************************
    public EditorActionListenerRegistration( Object caller, String callbackNameSend )
    {
        _caller = caller;

        // getDeclaredMethod searches only the caller's own runtime class, so a method inherited
        // from a superclass is not found, and the method must take no parameters; a private method
        // is found here but invoking it later raises IllegalAccessException.
        try
        {
            // Look up the no-argument method to call when the "send" action fires
            _callbackSend = _caller.getClass().getDeclaredMethod( callbackNameSend );
        }
        catch( NoSuchMethodException error )
        {
            // The failure is only logged, under tag "DataTask", so construction still completes,
            // with no callback set.
            Log.println( Log.ERROR, "DataTask", "constructor> ERROR: NoSuchMethodException " + error.getMessage() );
        }
    }


    //******************************************************************************************************************
    @Override
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
    {
        boolean reactionConsumed;

        // Stays false for any action other than send, so the TextView's own handling runs for
        // those.
        reactionConsumed = false;

        switch( actionId )
        {
        case EditorInfo.IME_ACTION_SEND :          try
                                                    {
                                                        // Set before the call, so the send event counts as
                                                        // consumed even when invoke throws and the callback
                                                        // does not complete.
                                                        reactionConsumed = true;
                                                        _callbackSend.invoke( _caller );
                                                    }
                                                    catch( IllegalAccessException error )
                                                    {
                                                        Log.println( Log.ERROR, "EditorActionListenerRegistration", "onEditorAction> ERROR: NoSuchMethodException " + error.getMessage() );
                                                    }
                                                    catch( InvocationTargetException error )
                                                    {
                                                        // This wraps any exception thrown inside the
                                                        // callback itself; it is logged and not rethrown to
                                                        // the editor.
                                                        Log.println( Log.ERROR, "EditorActionListenerRegistration", "onEditorAction> ERROR: InvocationTargetException " + error.getMessage() );
                                                    }

                                                    break;
        // An Enter key press from a hardware keyboard arrives with actionId IME_NULL and lands
        // here, so it does not trigger the callback.
        default:                                   break;
        }
        return reactionConsumed;
    }


}
