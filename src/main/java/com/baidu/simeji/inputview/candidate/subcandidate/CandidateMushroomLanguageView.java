/*
 * Shows the enabled input languages as a themed list of checkable rows with a trailing "more"
 * footer, and switches the keyboard language when a row is tapped. onFinishInflate builds the
 * SubtypeItem list and wires it into a LanguageAdapter, wrapped in a LoadMoreAdapter that holds
 * the footer. Row taps go through selectListener, which moves the selected flag, stores the new
 * current language and asks the candidate view to close this panel. Tapping a row's summary opens
 * a dialog of value options, and the chosen value is written back into the shared list. Theme
 * callbacks registered while attached supply the text color used when rows are bound.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.CheckedArrayAdapter;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.SubtypeItem;
import com.baizhuan.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import ad.controller.CandidateView;
import ad.controller.DialogBuilder;
import ad.controller.LanguageItem;
import ad.controller.LanguageManager;
import ad.controller.InputManager;
import ad.controller.SubtypeUtils;
import ad.controller.Theme;
import ad.controller.ThemeManager;
import ad.controller.ColorUtils;
import ad.controller.ButtonAnimator;
import ad.controller.CheckboxDrawable;
import ad.controller.LoadMoreAdapter;

public class CandidateMushroomLanguageView extends LinearLayout implements ThemeManager.Listener {

    private RecyclerView recyclerView;
    /**
     * The dialog last built by showLanguageDialog; its item-click listener dismisses it through
     * this field.
     */
    private Dialog dialog = null;
    private Theme theme;
    /**
     * Cached from the current theme in onThemeChanged and applied to each row title on bind, so a
     * theme change takes effect only after the list is rebound.
     */
    private int textColor;
    private LanguageAdapter adapter;
    /**
     * Row data in display order, shared by the adapter and updateSubtypeValue, so changing an item
     * here shows after the next notifyDataSetChanged.
     */
    private List<SubtypeItem> languageList;
    /**
     * Kept in a field so the dialog's item-click listener can refresh its check marks after a
     * value is chosen.
     */
    private CheckedArrayAdapter dialogAdapter;
    /**
     * Adapter position of the row last marked selected. Its flag is cleared on the next pick
     * unless the value is -1. It starts at the current language's row.
     */
    private int selectedPosition = 0;

    public CandidateMushroomLanguageView(Context context) {
        this(context, null);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The current language must be non-null, because its key is read for every enabled
        // language.
        List<LanguageItem> languageItemList = LanguageManager.getEnabledLanguages();
        LanguageItem currentLanguage = LanguageManager.getCurrentLanguage();
        languageList = new ArrayList<>();
        int size = languageItemList.size();
        // Walks the enabled languages from last to first, so rows appear in reverse order; with
        // enabled [A, B, C] and B current, the list is [C, B, A] and selectedPosition becomes 1.
        // If nothing matches, selectedPosition stays 0 and no row is selected.
        for (int i = size - 1; i >= 0; i--) {
            SubtypeItem item = new SubtypeItem(languageItemList.get(i));
            if (TextUtils.equals(currentLanguage.getKey(), languageItemList.get(i).getKey())) {
                item.selected = true;
                // The size before add is the index this item will get, which makes it the current
                // language's row position.
                selectedPosition = languageList.size();
            } else {
                item.selected = false;
            }
            item.key = languageItemList.get(i).getKey();
            item.displayName = LanguageManager.getDisplayName(languageItemList.get(i));

            languageList.add(item);
        }

        initRecyclerView(languageList);
    }

    private void initRecyclerView(List<SubtypeItem> languageList) {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new LanguageAdapter(languageList);

        // The footer lives in the LoadMoreAdapter wrapper, so LanguageAdapter only counts language
        // rows.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(getContext(), adapter);
        View footerView = createMoreView(getContext());
        loadMoreAdapter.addFooter(footerView);

        recyclerView.setAdapter(loadMoreAdapter);
    }

    private View createMoreView(Context context) {
        View moreView = LayoutInflater.from(context).inflate(R.layout.item_language_more, null, false);
        // The inflate call passes no parent, so the inflated view has no layout params and
        // explicit MATCH_PARENT params are set here.
        moreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button btn = moreView.findViewById(R.id.more);
        ButtonAnimator.applyNormalStyle(btn);
        // The press look is handled by hand: pressed on down and normal again on up or cancel.
        // Returning false leaves the event for the button's default handling.
        btn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Button button = (Button) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ButtonAnimator.applyPressedStyle(button);
                        break;
                    case MotionEvent.ACTION_UP:
                        ButtonAnimator.applyNormalStyle(button);
                        Intent intent = new Intent(IMEManager.app,InputMethodSubtypeSettingActivity.class);
                        intent.putExtra("entry", false);
                        // If the editor being typed into belongs to the same package as this app's
                        // R class, only NEW_TASK is used; otherwise CLEAR_TASK is added, so the
                        // settings activity starts in a cleared task.
                        if (InputManager.getInstance().getService().getCurrentInputEditorInfo().packageName.equals("com.baizhuan.keyboard")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        IMEManager.startActivityAndHideKeyboard(IMEManager.app, intent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ButtonAnimator.applyNormalStyle(button);
                        break;
                }
                return false;
            }
        });


        return moreView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, and onDetachedFromWindow removes it,
        // so the theme manager does not keep a detached view as a listener.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Null themes are ignored, and the same theme object arriving again skips the color lookup
        // and the rebind.
        if (theme != null) {
            if (theme == this.theme) {
                return;
            }
            this.theme = theme;
            textColor = this.theme.getColor("convenient", "language_setting_text_color");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Attached to each whole row. It finds the row's checkbox, whose tag holds the bound
     * SubtypeItem, and makes that language current.
     */
    View.OnClickListener selectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView checkbox = v.findViewById(R.id.checkbox);
            if (checkbox != null) {
                SubtypeItem language = (SubtypeItem) checkbox.getTag();
                if (language == null || language.key == null || checkbox.getId() != R.id.checkbox) {
                    return;
                }
                // Clears the flag on the previously recorded row before flagging the new one, so
                // at most one item in the list stays selected.
                if (selectedPosition != -1) {
                    SubtypeItem oldSelected = (SubtypeItem) adapter.getItem(selectedPosition);
                    oldSelected.selected = false;
                }
                language.selected = true;
                checkbox.setSelected(language.selected);
                // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no adapter
                // position, and the -1 check above then skips clearing on the next pick.
                selectedPosition = recyclerView.getChildAdapterPosition(v);
                // Rebinds every row so the old row's checkbox also shows unselected; setSelected
                // above updates only the tapped one.
                adapter.notifyDataSetChanged();
                LanguageManager.setCurrentLanguage(LanguageManager.findLanguage(language.key));
                SubtypeUtils.updateSubtype(language.key, SubtypeUtils.getExtraValue(language.key));
                // Flags the keyboard state, if one exists, so the language switch is recorded
                // there.
                if (InputManager.getInstance().getKeyboardState() != null) {
                    InputManager.getInstance().getKeyboardState().languageChanged = true;
                }
                String hint = String.format(getContext().getString(R.string.mushroom_language_change_hint), language.displayName);
                Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
                CandidateView candidateView = InputManager.getInstance().getService().getCandidateView();
                if(candidateView != null){
                    // Sends CODE_CLOSE_LANGUAGE to the candidate view as an input and then a
                    // release once the switch is done.
                    candidateView.onCodeInput(CandidateView.CODE_CLOSE_LANGUAGE, -1, -1, false);
                    candidateView.onReleaseKey(CandidateView.CODE_CLOSE_LANGUAGE, false);
                }
            }
        }
    };

    /**
     * Attached to each row's summary view, whose tag is the bound SubtypeItem. Languages with a
     * fixed value open no dialog.
     */
    private View.OnClickListener showDialogListener = new OnClickListener() {
        public void onClick(View v) {
            SubtypeItem language = (SubtypeItem) v.getTag();
            if (!language.fixedValue) {
                showLanguageDialog(language.key, language.value, LanguageManager.getValueOptions(LanguageManager.findLanguage(language.key)));
            }
        }
    };

    /**
     * Adapter over the shared language list with a single view type; row identity is the position.
     */
    class LanguageAdapter extends RecyclerView.Adapter {
        private List<SubtypeItem> items;

        public LanguageAdapter(List<SubtypeItem> items) {
            this.items = items;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Only view type 0 is inflated, which matches getItemViewType always returning 0; any
            // other type would leave the holder null.
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.checkbox_preference_layout_keyboard, viewGroup, false);
                    holder = new ItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof ItemViewHolder)) return;
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            SubtypeItem language = items.get(position);
            viewHolder.title.setText(language.displayName);
            viewHolder.title.setTextColor(textColor);
            // The checkbox and summary carry the SubtypeItem as a tag, which is how selectListener
            // and showDialogListener find the row's language.
            viewHolder.checkBox.setTag(language);
            viewHolder.checkBox.setSelected(language.selected);
            viewHolder.summary.setText(language.value);
            // The value summary is hidden for fixed-value languages, matching showDialogListener,
            // which opens no dialog for them.
            viewHolder.summary.setVisibility(language.fixedValue ? View.GONE : View.VISIBLE);
            viewHolder.summary.setTag(language);
        }

        /**
         * Builds one row's views and listeners once, then reuses them across binds.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView summary;
            ImageView checkBox;

            public ItemViewHolder(View itemView) {
                super(itemView);
                Resources res = itemView.getContext().getResources();
                title = itemView.findViewById(R.id.title);
                summary = itemView.findViewById(R.id.layout);
                checkBox = itemView.findViewById(R.id.checkbox);
                itemView.setOnClickListener(selectListener);
                summary.setOnClickListener(showDialogListener);

                // Reads the theme field directly, so onThemeChanged must have supplied a non-null
                // theme before any row is created.
                int textColor = theme.getColor("convenient", "language_setting_text_color");
                int selectedColor = theme.getColor("convenient", "convenient_language_selected_color");
                // The checkbox tint follows the view's selected state: selectedColor when
                // selected, text color otherwise. This is why onBindViewHolder calls setSelected.
                ColorStateList colors = ColorUtils.createSelectedStateList(selectedColor, textColor);
                Drawable drawable = res.getDrawable(R.drawable.keyboard_language_checkbox_selected);
                CheckboxDrawable checkDrawable = new CheckboxDrawable(drawable, colors);
                checkBox.setImageDrawable(checkDrawable);

                ButtonAnimator.applyNormalStyle(summary);
                summary.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The summary view is cast to Button here, so the view with id layout must
                        // be a Button in the row layout.
                        Button button = (Button) view;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimator.applyPressedStyle(button);
                                break;
                            case MotionEvent.ACTION_UP:
                                ButtonAnimator.applyNormalStyle(button);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                ButtonAnimator.applyNormalStyle(button);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Updates only the first item whose key matches and rebinds the list. Unknown keys and an
     * empty or null list leave everything unchanged. Item keys must be non-null for the equals
     * call.
     */
    private void updateSubtypeValue(String subtypeKey, String value) {
        if (languageList == null || languageList.isEmpty()) {
            return;
        }
        for (SubtypeItem language : languageList) {
            if (language.key.equals(subtypeKey)) {
                language.value = value;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void showLanguageDialog(final String subtypeKey, String subtypeValue, final String[] options) {
        final Context context = getContext();
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(context.getString(R.string.switch_language_dialog_title), Gravity.CENTER);
        // With null options the dialog is built with only its title, and no list, listeners or
        // cancel settings are set.
        if (null != options) {
            dialogAdapter = new CheckedArrayAdapter<String>(context, subtypeValue, R.layout.pref_item_facemoji_list_item, android.R.id.text1, options);
            builder.setAdapter(dialogAdapter);
            builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Saves the chosen value through LanguageManager, then refreshes both the
                    // dialog's check marks and the row summary before closing.
                    LanguageManager.setLanguageValue(LanguageManager.findLanguage(subtypeKey), options[position]);
                    dialogAdapter.notifyDataSetChanged();
                    updateSubtypeValue(subtypeKey, options[position]);
                    dialog.dismiss();
                }
            });
            // Sets an empty cancel-click listener; the dialog's cancel behaviour comes from
            // setCancelable and setCanceledOnTouchOutside.
            builder.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);
            builder.setListItemBackground(R.drawable.background_keyboard_layout_item);
        }

        dialog = builder.create();
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // The dialog is attached to the input view's window token with an attached-dialog type, so
        // it can be shown from the keyboard window, which has no activity.
        wlp.token = InputManager.getInstance().getInputView().getWindowToken();
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.getWindow().setAttributes(wlp);
        // FLAG_ALT_FOCUSABLE_IM keeps the focusable dialog from becoming the input-method target.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

}
