/*
 * Backs a list of saved accounts using two parallel lists, display names and account keys, where
 * index i in one always belongs with index i in the other. Each row is inflated from a layout
 * looked up by name, and its child views are cached in a ViewHolder stored in the view's tag. On
 * every bind, the row's name is set, its icon is resolved from the account's show type, and fresh
 * click handlers are attached. Those handlers forward the row's key (and position, for deletion)
 * to the registered listeners. Both delete methods remove the entry from both lists together and
 * then refresh the list.
 */
package com.fennolor.sdk.plugin.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.ParameterProcessor;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;

import java.util.List;

/**
 * zl_sdk_switch_fennolor_account_item_layout
 */
public class ZLSDKSwitchFennolorAccountListAdapter extends BaseAdapter {
    /**
     * Both lists are kept by reference, not copied, so removals made here also change the caller's
     * lists, and outside changes show up after the next refresh.
     */
    private Context context;
    private List<String> accountNameData;
    private List<Object> accountKeyData;

    /**
     * Listeners are read only when a row is tapped, so they can be set before or after the list is
     * shown.
     */
    private ItemClickListener itemClickListener;
    private ItemDeleteClickListener itemDeleteClickListener;

    public ZLSDKSwitchFennolorAccountListAdapter(Context context, List<String> accountNameData, List<Object> accountKeyData) {
        this.context = context;
        this.accountNameData = accountNameData;
        this.accountKeyData = accountKeyData;
    }


    /**
     * A null argument is ignored, so a listener that has been set cannot be cleared through this
     * setter.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            this.itemClickListener = itemClickListener;
        }
    }

    public void setItemDeleteClickListener(ItemDeleteClickListener itemDeleteClickListener) {
        if (itemDeleteClickListener != null) {
            this.itemDeleteClickListener = itemDeleteClickListener;
        }
    }

    /**
     * The bound is the shorter of the two lists. For example, with 3 names and 2 keys, position 2
     * returns without changing anything. If a remove throws, the error is only logged, and
     * notifyDataSetChanged still runs.
     */
    public void deleteAccountData(int position) {
        if (accountNameData == null || accountKeyData == null) return;

        if (position < 0 || position >= Math.min(accountNameData.size(), accountKeyData.size())) {
            return;
        }

        try {
            accountNameData.remove(position);
            accountKeyData.remove(position);
        } catch (IndexOutOfBoundsException e) {
            ZLLog.getInstance().d("Error removing data at position " + position + ": " + e.getMessage());
        }

        notifyDataSetChanged();
    }

    /**
     * Deletes by value rather than by index. The key must already be in the key list (compared
     * with equals) and have a show name in the SDK's account info; the name at the key's index
     * goes with it.
     */
    public void deleteAccountData(AccountKey accountKey) {

        if (accountKey == null || accountKeyData == null || accountNameData == null) return;

        try {
            if (!accountKeyData.contains(accountKey)) {
                return;
            }

            String showName = FennoLorSDK.getAccountInfo().getShowName(accountKey);

            if (showName == null) {
                ZLLog.getInstance().d("Show name is null for accountKey: " + accountKey);
                return;
            }

            // Both lists lose the key's index, so they stay in step even when names repeat.
            int index = accountKeyData.indexOf(accountKey);
            accountNameData.remove(index);
            accountKeyData.remove(index);
            notifyDataSetChanged();
        } catch (Exception e) {
            ZLLog.getInstance().d("Error occurred while deleting account data: " + e.getMessage());
        }
    }


    @Override
    public int getCount() {
        // The count comes only from the name list; a null name list gives 0 rows.
        return accountNameData == null ? 0 : accountNameData.size();
    }

    @Override
    public Object getItem(int position) {
        return accountNameData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids move when earlier rows are deleted.
        return position;
    }

    /**
     * When the view is recycled, the inflation and subject-icon steps are skipped and the cached
     * holder is reused. Everything after that branch runs on every bind.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final String accountName = accountNameData.get(position);
        final Object accountKey = accountKeyData.get(position);

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(this.context.getResources().getIdentifier("zl_sdk_switch_fennolor_account_item_layout", "layout", this.context.getPackageName()), viewGroup, false);
            holder = new ViewHolder();
            holder.userName = view.findViewById(this.context.getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_item_user_name", "id", this.context.getPackageName()));
            holder.deleteUser = view.findViewById(this.context.getResources().getIdentifier("zl_sdk_switch_fennolor_account_account_item_delete_user", "id", this.context.getPackageName()));
            holder.userIcon = view.findViewById(this.context.getResources().getIdentifier("zl_sdk_switch_fennolor_account_item_icon", "id", this.context.getPackageName()));

            // The subject-based icon is set only when a view is first inflated. The per-account
            // icon set further down replaces it on every bind.
            ParameterProcessor.SubjectName subjectName = ParameterProcessor.getSubjectName();

            if (subjectName == ParameterProcessor.SubjectName.Focent) {
                Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("zl_sdk_account_focent_icon", "drawable", this.context.getPackageName()));
                holder.userIcon.setImageDrawable(drawable);
            } else if (subjectName == ParameterProcessor.SubjectName.Dreamcube) {
                Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("zl_sdk_account_dreamcube_icon", "drawable", this.context.getPackageName()));
                holder.userIcon.setImageDrawable(drawable);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is attached again on each bind so that a recycled view reports the key of
        // the row it now shows, not the row it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.itemClick(accountKey);
            }
        });

        holder.userName.setText(accountName);

        // The key is cast to AccountKey, then turned into a show type, then an icon name, then a
        // drawable id.
        int resId = FennoLorSDK.getResourceId(AccountType.getShowTypeIcon(FennoLorSDK.getAccountInfo().getShowType((AccountKey) accountKey)), "drawable");
        holder.userIcon.setImageResource(resId);

        // The captured position is the index at bind time. It stays correct until the list changes
        // and this view is bound again.
        holder.deleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDeleteClickListener.itemDeleteClick(position, accountKey);
            }
        });
        return view;
    }

    /**
     * Holds the row's child views so that findViewById runs only once per inflated view.
     */
    class ViewHolder {
        TextView userName;
        ImageView deleteUser;

        ImageView userIcon;
    }


    public interface ItemClickListener {
        void itemClick(Object accountKey);
    }

    public interface ItemDeleteClickListener {
        void itemDeleteClick(int position, Object accountKey);
    }
}
