/*
 * Handles the picker's clicks and spinner selections, and closes the picker through the activity's
 * dismissOptionPicker. The OK button passes the last selected item id; any other clicked view
 * passes -1.
 */
package com.sysalin.bgnjonline;

public final class OptionPicker extends android.widget.AbsoluteLayout implements android.view.View.OnClickListener , android.widget.AdapterView.OnItemSelectedListener
{
  private com.sysalin.bgnjonline.BgMain activity;
  private android.widget.Button okButton;
  /**
   * Last spinner item id chosen; it stays 0 until a selection arrives.
   */
  private int selectedIndex;
  
 @Override
 public final void onClick(android.view.View view)
 {
   if (view  == this.okButton) {
	   this.activity.dismissOptionPicker(this.selectedIndex);
	   return;
   }
   this.activity.dismissOptionPicker(-1);
 }
 
  @Override
  public final void onItemSelected(android.widget.AdapterView adapter, android.view.View view, int position, long id) {
  	// On each selection, the shown item's text is resized to hintGap pixels.
  	android.widget.TextView selectedView = (android.widget.TextView)adapter.getChildAt(0);
  	selectedView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, this.activity.layoutScale.hintGap);
    if (adapter instanceof android.widget.Spinner) {
      // Keeps the adapter's item id, not the position; OK passes it to dismissOptionPicker.
      int selectedItem = (int) id;
      if (this.selectedIndex != selectedItem) {
       this.selectedIndex = selectedItem;
      }
    }
  }
  
@Override
public final void onNothingSelected(android.widget.AdapterView parent) {
}

protected OptionPicker(com.sysalin.bgnjonline.BgMain activity)
  {
    super(activity);
    this.activity = activity;
  }
}
