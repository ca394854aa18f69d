/*
 * Keeps the in-memory list of catalogue shelves and applies shelf and product changes through RPC
 * calls. Each action_ method checks its input, then posts an rpc action to rpcManager together
 * with a handler. When the call completes, that handler updates mShelves and posts an event on the
 * CoreState bus. Invalid input skips the call, finishes the progress handler or dialog with null
 * at once, and returns false. A rename is applied to the local shelf before the request is sent
 * and reverted if the server reports an error.
 */
package com.fenvevo.merchant.Models;

import android.app.Dialog;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCreateShelf;
import com.fenvevo.merchant.Network.rpcActions.rpcActionDeleteProduct;
import com.fenvevo.merchant.Network.rpcActions.rpcActionDeleteShelf;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCreateShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventDeleteProduct;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventDeleteShelf;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventUpdateShelf;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.events.CatalogOperationErrorEvent;
import com.fenvevo.merchant.events.RemoveProductEvent;
import com.fenvevo.merchant.events.ShelvesEditedEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class ProductShelvesModel {
    /**
     * Shared by reference with whoever passed it to setShelves; the handlers add to and remove
     * from this same list.
     */
    protected ArrayList<kcShelf> mShelves = new ArrayList<kcShelf>();

    public ProductShelvesModel() {
    }

    /**
     * A null or empty name sends no request and returns false.
     */
    public final boolean action_createShelf(String newShelfName, RpcEventProgressHelper.RpcEventHandler handler) {
        boolean success = newShelfName != null && !newShelfName.isEmpty();
        if (success) {
            rpcManager.Instance().postAction(new rpcActionCreateShelf(newShelfName), true, null, new CreateShelfHandler(handler));
        } else {
            RpcEventProgressHelper.finish(handler, null);
        }
        return success;
    }

    /**
     * Shelf id 0 is treated as invalid and sends no request.
     */
    public final boolean action_deleteShelf(int shelfId, RpcEventProgressHelper.RpcEventHandler handler) {
        boolean success = shelfId != 0;
        if (success) {
            rpcManager.Instance().postAction(new rpcActionDeleteShelf(shelfId), true, null, new DeleteShelfHandler(shelfId, handler));
        } else {
            RpcEventProgressHelper.finish(handler, null);
        }
        return success;
    }

    /**
     * Needs a non-null product that belongs to a shelf, because RemoveProductHandler later removes
     * the product from that shelf.
     */
    public final boolean action_removeProduct(kcProduct product, Dialog productDialog) {
        boolean success = true;
        if (success) {
            success = product != null;
        }
        if (success) {
            success = product.getShelf() != null;
        }
        if (success) {
            rpcManager.Instance().postAction(new rpcActionDeleteProduct(product), true, null, new RemoveProductHandler(product, productDialog));
        } else {
            RpcEventProgressHelper.finish(productDialog, null);
        }
        return success;
    }

    /**
     * The new name is set on the local shelf before posting, and the old name is kept so
     * RenameShelfHandler can restore it on error.
     */
    public final boolean action_renameShelf(int shelfId, String newName, RpcEventProgressHelper.RpcEventHandler handler) {
        boolean success = shelfId != 0;
        if (success) {
            success = newName != null && !newName.isEmpty();
        }
        if (success) {
            kcShelf shelf = getShelf(shelfId);
            success = shelf != null;
            if (success) {
                String oldName = shelf.getName();
                shelf.setName(newName);

                rpcManager.Instance().postAction(new rpcActionUpdateShelf(shelf), true, null, new RenameShelfHandler(shelfId, oldName, handler));
            }
        }
        if (!success) {
            RpcEventProgressHelper.finish(handler, null);
        }

        return success;
    }

    public final ArrayList<kcShelf> getEntities() {
        return mShelves;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public final kcShelf getEntity(int pos) {
        return (pos < 0 || pos >= mShelves.size()) ? null : mShelves.get(pos);
    }

    /**
     * Scans from the end and skips null entries, so it returns the last index holding this id, or
     * -1 when there is none.
     */
    public final int getPosFromId(int shelfId) {
        int i_count = mShelves.size();
        int res = -1;

        while (res < 0 && --i_count >= 0) {
            kcShelf item = mShelves.get(i_count);
            if (item != null) {
                if (item.getId() == shelfId) {
                    res = i_count;
                }
            }
        }
        return res;
    }

    public final kcShelf getShelf(int shelfId) {
        int shelfPos = getPosFromId(shelfId);
        return (shelfPos < 0) ? null : mShelves.get(shelfPos);
    }

    public final int getShelfCount() {
        return mShelves.size();
    }

    public final String[] getTitles() {
        return this.getTitles(null);
    }

    public final void setShelves(ArrayList<kcShelf> shelves) {
        this.mShelves = shelves;
    }

    /**
     * Orders shelves by their order value, then by name ignoring case, then by id.
     */
    public final void sortShelves() {
        Collections.sort(mShelves, new Comparator<kcShelf>() {
            @Override
            public int compare(kcShelf s1, kcShelf s2) {
                int res;
                res = s1.getOrder() - s2.getOrder();
                if (res == 0) {
                    res = s1.getName().compareToIgnoreCase(s2.getName());
                    if (res == 0) {
                        res = s1.getId() - s2.getId();
                    }
                }
                return res;
            }
        });
    }

    /**
     * A non-empty firstTitle takes index 0 and the shelf names follow in list order.
     */
    public final String[] getTitles(String firstTitle) {
        boolean insertFirstTitle = firstTitle != null && !firstTitle.isEmpty();
        String[] titles = new String[mShelves.size() + (insertFirstTitle ? 1 : 0)];
        int i = 0;
        if (insertFirstTitle) {
            titles[i++] = firstTitle;
        }

        for (kcShelf shelf : mShelves) {
            if (shelf != null) {
                titles[i++] = shelf.getName();
            }
        }
        return titles;
    }

    private class CreateShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCreateShelf> {

        public CreateShelfHandler(RpcEventProgressHelper.RpcEventHandler parent) {
            super(parent);
        }

        @Override
        public final void onError(rpcEvent event) {
            Log.w("CreateShelfHandler.onError: " + event.getPrintableErrorMessage());
        }

        @Override
        public final void onSuccess(rpcEventCreateShelf event) {
            // The new shelf is appended, filled from the result's "products" array, and the list
            // is re-sorted so it keeps sortShelves order.
            kcShelf shelf = event.getSelf();
            shelf.getId();

            mShelves.add(shelf);
            shelf.loadProducts(jsonUtil.getArrayObject(event.getResultObject(), "products"));
            sortShelves();

            CoreState.getBus().post(new ShelvesEditedEvent());
        }
    }

    private class DeleteShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventDeleteShelf> {

        protected final int mShelfId;

        public DeleteShelfHandler(int shelfId, RpcEventProgressHelper.RpcEventHandler parent) {
            super(parent);
            this.mShelfId = shelfId;
        }

        @Override
        public final void onError(rpcEvent event) {
            Log.w("DeleteShelfHandler.onError: " + event.getPrintableErrorMessage());
        }

        @Override
        public final void onSuccess(rpcEventDeleteShelf event) {
            // The shelf is removed locally only if it is still present, but ProductsModel is told
            // about the removal and the event is posted either way.
            int shelfPos = getPosFromId(mShelfId);
            if (shelfPos >= 0) {
                mShelves.remove(shelfPos);
            }
            ProductsModel.Instance().shelfRemoved(mShelfId);
            CoreState.getBus().post(new ShelvesEditedEvent());
        }
    }

    private class RemoveProductHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventDeleteProduct> {

        protected final kcProduct mProduct;

        public RemoveProductHandler(kcProduct product, Dialog parentDialog) {
            super(parentDialog);
            this.mProduct = product;
        }

        @Override
        public final void onError(rpcEvent event) {
            Log.e("RemoveProductHandler.onEvent - Product remove failed " + mProduct.toJson().toString());
            CoreState.getBus().post(new CatalogOperationErrorEvent(event));
        }

        @Override
        public final void onSuccess(rpcEventDeleteProduct event) {
            kcShelf shelf = mProduct.getShelf();
            // The cache update and RemoveProductEvent happen only when the shelf reports that it
            // actually removed the product.
            if (shelf.removeProduct(mProduct)) {
                ProductsModel.Instance().removeFromCache(mProduct);
                CoreState.getBus().post(new RemoveProductEvent());
            }
        }
    }

    private class RenameShelfHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventUpdateShelf> {
        protected final int mShelfId;

        protected final String mOldName;

        public RenameShelfHandler(int shelfId, String oldName, RpcEventProgressHelper.RpcEventHandler parent) {
            super(parent);
            this.mShelfId = shelfId;
            this.mOldName = oldName;
        }

        @Override
        public final void onError(rpcEvent event) {
            // Restores the name saved before the request. If the shelf is gone from the list by
            // then, nothing is reverted.
            kcShelf shelf = getShelf(mShelfId);
            if (shelf != null) {
                shelf.setName(mOldName);
            }
        }

        @Override
        public final void onSuccess(rpcEventUpdateShelf event) {
            kcShelf shelf = getShelf(mShelfId);
            if (shelf != null) {
                // Reloads the shelf from the server's result, which overwrites the optimistic
                // local name with what the server stored.
                shelf.fromJson(event.getResultObject());
            }
            CoreState.getBus().post(new ShelvesEditedEvent());
        }
    }
}
