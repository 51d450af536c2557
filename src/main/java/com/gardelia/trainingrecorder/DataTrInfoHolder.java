/*
 * Binds keyword strings to input widgets found under one root view, either a text editor or a
 * spinner, each paired with a label TextView. Callers register widgets with addTrInfoText or
 * addTrInfoSpinner, then read, write, recolor or look up views by the same keyword. Lookups always
 * try the text map before the spinner map, so a keyword registered in both resolves to the editor.
 * Keywords also go into an ordered list, which lets callers walk every field in registration
 * order.
 */
package com.gardelia.trainingrecorder;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DataTrInfoHolder {

    private class TrInfoSpinnerHolder {
        private Spinner             mSpinner;
        private TextView            mTipName;
        private int                 mSpinnerId;
        private int                 mTipNameId;

        private TrInfoSpinnerHolder(View rootView, int spinnerId, int tipNameId) {
            mRootView = rootView;
            mSpinnerId = spinnerId;
            mTipNameId = tipNameId;
            mSpinner = mRootView.findViewById(spinnerId);
            mTipName = mRootView.findViewById(tipNameId);
        }

        private String getValueStr() {
            return mSpinner.getSelectedItem().toString();
        }

        /**
         * Reads the selected item's text. An empty string yields 0 and any other text is parsed,
         * so a non-numeric item throws NumberFormatException.
         */
        private Integer getValueInt() {
            Integer valueInt;
            if (getValueStr().length() == 0) {
                valueInt = 0;
            } else {
                valueInt = Integer.valueOf(getValueStr());
            }

            return valueInt;
        }

        private Spinner getSpinner() {
            return mSpinner;
        }

        private TextView getTipName() {
            return mTipName;
        }

        private int getSpinnerId() {
            return mSpinnerId;
        }

        private void setSelection(int index) {
            mSpinner.setSelection(index);
        }
    }

    /**
     * Text counterpart of the spinner wrapper: keeps the editor and its label, both resolved once
     * from the root view, plus the editor id that getViewId reports.
     */
    private class TrInfoTextHolder {
        private TextView            mEditor;
        private TextView            mTipName;
        private int                 mEditorId;
        private int                 mTipNameId;
        private View                mRootView;

        private TrInfoTextHolder(View rootView, int editorId, int tipNameId) {
            mRootView = rootView;
            mEditorId = editorId;
            mTipNameId = tipNameId;
            mEditor = mRootView.findViewById(editorId);
            mTipName = mRootView.findViewById(tipNameId);
        }

        private void setValue(String valueStr) {
            mEditor.setText(valueStr);
        }

        private String getValueStr() {
            return mEditor.getText().toString();
        }

        /**
         * Same conversion as the spinner version: empty text gives 0, so a cleared field and a
         * typed 0 read the same, and text such as 12 gives 12.
         */
        private Integer getValueInt() {
            Integer valueInt;
            if (getValueStr().length() == 0) {
                valueInt = 0;
            } else {
                valueInt = Integer.valueOf(getValueStr());
            }

            return valueInt;
        }

        private TextView getEditor() {
            return mEditor;
        }

        private TextView getTipName() {
            return mTipName;
        }

        private int getEditorId() {
            return mEditorId;
        }
    }

    private View                                mRootView           = null;
    /**
     * Every keyword in the order it was added. A keyword added twice appears twice here, while the
     * map keeps only the latest holder.
     */
    private ArrayList<String>                   mKeySet             = null;
    private ArrayMap<String, TrInfoTextHolder>  mTrInfoEditorViews  = null;
    private ArrayMap<String, TrInfoSpinnerHolder>  mTrInfoSpinnerViews = null;

    public DataTrInfoHolder(View rootView) {
        assert rootView != null;

        mRootView = rootView;
        mKeySet = new ArrayList<>();
        mTrInfoEditorViews = new ArrayMap<>();
        mTrInfoSpinnerViews = new ArrayMap<>();
    }

    /**
     * The views are resolved immediately, so rootView must already contain editorId and tipNameId,
     * or later calls on this keyword will hit null views.
     */
    public void addTrInfoText(String keyword, int editorId, int tipNameId) {
        assert !keyword.isEmpty();

        mKeySet.add(keyword);
        TrInfoTextHolder trInfoText = new TrInfoTextHolder(mRootView, editorId, tipNameId);
        mTrInfoEditorViews.put(keyword, trInfoText);
    }

    public void addTrInfoSpinner(String keyword, int spinnerId, int tipNameId) {
        assert !keyword.isEmpty();

        mKeySet.add(keyword);
        TrInfoSpinnerHolder trInfoSpinner = new TrInfoSpinnerHolder(mRootView, spinnerId, tipNameId);
        mTrInfoSpinnerViews.put(keyword, trInfoSpinner);
    }

    /**
     * Returns null for an unregistered keyword without logging, unlike getValueInt.
     */
    public String getValueStr(String keyword) {
        String valueStr = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            valueStr = mTrInfoEditorViews.get(keyword).getValueStr();
        } else if (mTrInfoSpinnerViews.get(keyword) != null) {
            valueStr = mTrInfoSpinnerViews.get(keyword).getValueStr();
        }

        return valueStr;
    }

    /**
     * Dispatches to the editor or spinner wrapper. An unknown keyword logs an error and returns
     * null, and a caller that unboxes that null gets a NullPointerException.
     */
    public Integer getValueInt(String keyword) {
        Integer valueInt = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            valueInt = mTrInfoEditorViews.get(keyword).getValueInt();
        } else if (mTrInfoSpinnerViews.get(keyword) != null) {
            valueInt = mTrInfoSpinnerViews.get(keyword).getValueInt();
        } else {
            Log.e("getValueInt", "unexpected call");
        }

        return valueInt;
    }

    public TextView getEditor(String keyword) {
        TextView editor = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            editor = mTrInfoEditorViews.get(keyword).getEditor();
        } else {
            Log.e("getEditor", "unexpected call");
        }

        return editor;
    }

    public Spinner getSpinner(String keyword) {
        Spinner spinner = null;
        if (mTrInfoSpinnerViews.get(keyword) != null) {
            spinner = mTrInfoSpinnerViews.get(keyword).getSpinner();
        } else {
            Log.e("getSpinner", "unexpected call");
        }

        return spinner;
    }

    public View getView(String keyword) {
        View view = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            view = mTrInfoEditorViews.get(keyword).getEditor();
        } else if (mTrInfoSpinnerViews.get(keyword) != null) {
            view = mTrInfoSpinnerViews.get(keyword).getSpinner();
        } else {
            Log.e("getView", "unexpected call");
        }

        return view;
    }

    /**
     * Returns the id passed at registration rather than asking the view, so it is available even
     * when findViewById found nothing.
     */
    public Integer getViewId(String keyword) {
        Integer viewId = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            viewId = mTrInfoEditorViews.get(keyword).getEditorId();
        } else if (mTrInfoSpinnerViews.get(keyword) != null) {
            viewId = mTrInfoSpinnerViews.get(keyword).getSpinnerId();
        } else {
            Log.e("getViewId", "unexpected call");
        }

        return viewId;
    }

    public TextView getTipName(String keyword) {
        TextView tipName = null;
        if (mTrInfoEditorViews.get(keyword) != null) {
            tipName = mTrInfoEditorViews.get(keyword).getTipName();
        } else if (mTrInfoSpinnerViews.get(keyword) != null) {
            tipName = mTrInfoSpinnerViews.get(keyword).getTipName();
        } else {
            Log.e("getTipName", "unexpected call");
        }

        return tipName;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this holder's key
     * order.
     */
    public ArrayList<String> getKeySet() {
        return mKeySet;
    }

    /**
     * Only editor keywords can be set this way. A spinner keyword logs an error and changes
     * nothing.
     */
    public void setValue(String keyword, String value) {
        if (mTrInfoEditorViews.get(keyword) != null) {
            mTrInfoEditorViews.get(keyword).setValue(value);
        } else {
            Log.e("setValue", "unexpected call");
        }
    }

    /**
     * index is passed straight to Spinner.setSelection, so it must be a valid adapter position.
     */
    public void setSpinner(String keyword, int index) {
        if (mTrInfoSpinnerViews.get(keyword) != null) {
            mTrInfoSpinnerViews.get(keyword).setSelection(index);
        } else {
            Log.e("setValue", "unexpected call");
        }
    }

    /**
     * getTipName returns null for an unknown keyword, so the keyword must be registered before
     * this method or warningTip is called.
     */
    public void highlightTip(String keyword, boolean onOff) {
        TextView tipName = getTipName(keyword);
        if (onOff) {
            tipName.setTextColor(mRootView.getResources().getColor(R.color.tips_highlight));
        } else {
            tipName.setTextColor(mRootView.getResources().getColor(R.color.tips));
        }
    }

    public void warningTip(String keyword) {
        TextView tipName = getTipName(keyword);
        tipName.setTextColor(mRootView.getResources().getColor(R.color.red));
    }

    /**
     * Requires a registered keyword, because for an unknown one getValueStr returns null and
     * isEmpty throws. A spinner showing an empty item counts as not ready.
     */
    public boolean isInputReady(String keyword) {
        return !getValueStr(keyword).isEmpty();
    }
}
