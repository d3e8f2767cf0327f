/*
 * Fills the given panel with one tappable text row per product, read from two string arrays
 * matched by index. A tap opens the matching address with a VIEW intent. The panel is emptied
 * first, so showing it again replaces the rows instead of adding to them.
 */
package com.jalvalio.morse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvalio.morse.free.R;

/**
 * The drawer's "Other products" screen: the maker's other products by name, from the arrays
 * other_product_names and other_product_urls; a tap on one opens its store page.
 */
public class OtherProductsScreen {

    public void show(LinearLayout panel, final Context context) {
        panel.removeAllViews();
        Resources resources = context.getResources();
        String[] names = resources.getStringArray(R.array.other_product_names);
        // urls must have at least as many items as names, or the loop throws.
        String[] urls = resources.getStringArray(R.array.other_product_urls);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < names.length; i++) {
            // The address is parsed once per row and captured by that row's listener, so each row
            // opens its own address.
            final Uri page = Uri.parse(urls[i]);
            TextView product = (TextView) inflater.inflate(R.layout.other_product, panel, false);
            product.setText(names[i]);
            product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, page));
                }
            });
            panel.addView(product);
        }
    }
}
