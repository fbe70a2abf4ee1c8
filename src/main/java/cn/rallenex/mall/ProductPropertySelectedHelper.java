/*
 * Builds one selectable row for a product property: a name label plus a radio group with one
 * button per option, added to the given parent layout. It records the text of the checked option.
 * Call buildAndAdd before reading the selection; until then, or when the property has no options,
 * the selected value is empty.
 */
package cn.rallenex.mall;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rallenex.bean.Product;
import cn.rallenex.bean.ProductPropertySelected;
import cn.rallenex.rmt.R;

class ProductPropertySelectedHelper {
    private Product.Property property;
    private LinearLayout llParent;
    private String selectedValue = "";
    private Resources resources;
    private LayoutInflater layoutInflater;
    /**
     * Base for the radio button ids: option i gets idFix + i, so with a hash code of 5000 and
     * three options the ids are 5000, 5001 and 5002, and 5000 is the one buildAndAdd checks.
     */
    private int idFix = this.hashCode();
    private int rb_width;
    private int rb_height;

    public ProductPropertySelectedHelper(LayoutInflater layoutInflater, LinearLayout llParent, Product.Property property) {
        this.layoutInflater = layoutInflater;
        this.llParent = llParent;
        this.property = property;
        this.resources = llParent.getResources();
        // getDimensionPixelOffset truncates the dimension to whole pixels, while the margins below
        // use getDimensionPixelSize, which rounds and keeps a nonzero size at least one pixel.
        rb_width = resources.getDimensionPixelOffset(R.dimen.px74);
        rb_height = resources.getDimensionPixelOffset(R.dimen.px40);
    }

    public void buildAndAdd() {
        LinearLayout ll = (LinearLayout) layoutInflater
                .inflate(R.layout.activity_product_detail_property_item, null);
        TextView tv_property_name = (TextView) ll.findViewById(R.id.tv_property_name);
        tv_property_name.setText(property.Name);
        RadioGroup rg_properties = (RadioGroup) ll.findViewById(R.id.rg_properties);
        // The listener is registered before any button is checked, so the default check below
        // already stores the first option's text.
        rg_properties.setOnCheckedChangeListener((group, checkedId) -> {
            selectedValue = ((RadioButton) group.findViewById(checkedId)).getText().toString();
        });
        for (int i = 0; i < property.Options.size(); i++) {
            rg_properties.addView(createRadioButton(i, property.Options.get(i)), getRBLayoutParams());
        }
        // Checking idFix selects the first option by default; with no options nothing is checked
        // and selectedValue stays empty.
        if (property.Options.size() > 0) {
            rg_properties.check(idFix);
        }
        llParent.addView(ll, getLLLayoutParams());
    }

    private LinearLayout.LayoutParams getLLLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.px25);
        return layoutParams;
    }

    private RadioGroup.LayoutParams getRBLayoutParams() {
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(rb_width, rb_height);
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.px10);
        return layoutParams;
    }

    private View createRadioButton(int index, String title) {
        RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.activity_product_detail_rb_template, null);
        rb.setText(title);
        rb.setId(idFix + index);
        return rb;
    }

    /**
     * Pairs the property name with the checked option's text as it stands at the time of the call.
     */
    public ProductPropertySelected getSelectedProperty() {
        return new ProductPropertySelected(property.Name, selectedValue);
    }

    public String getName() {
        return property.Name;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
