/*
 * Holds the icon, material icon, title and attention-icon views of one main-menu item, each looked
 * up once by id in the constructor so callers can update the item without searching the view
 * again.
 */
package app.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.dispatch.R;
import com.cyridor.txconnect.connect.ui.fontmaterial.TextMaterial;

public class MainMenuItemHolder {
    public ImageView icon;
    public TextMaterial iconMaterial;
    public TextView title;
    public TextMaterial attentionIcon;

    /**
     * Any id missing from menuItemView's layout leaves that field null.
     */
    public MainMenuItemHolder(View menuItemView) {
        this.icon = menuItemView.findViewById(R.id.iconImage);

        this.iconMaterial = menuItemView.findViewById(R.id.fragment_main_menu_item_text_material_icon);
        this.attentionIcon = menuItemView.findViewById(R.id.fragment_main_menu_item_text_material_attention_icon);
        this.title = menuItemView.findViewById(R.id.fragment_main_menu_item_text_view_title);

    }
}
