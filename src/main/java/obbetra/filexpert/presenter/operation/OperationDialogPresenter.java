/*
 * Turns operation events into argument Bundles for the host view, and the host decides how to draw
 * them. Progress dialogs are addressed by task id through bindItem. Each carries a "progress_cmd"
 * code of 1, 2 or 3, and command 1 also carries a "dialog_type". Messages go through updateItem to
 * a fixed slot (1, 2, 3 or 4) with "msg_content" and related keys. A few methods defer work with
 * RxJava timers, and validateFileName checks a name before it is used. The only state is the host
 * reference given at construction, so every call acts on that one view.
 */
package obbetra.filexpert.presenter.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.callback.SelectionHost;

public class OperationDialogPresenter {
    private SelectionHost view;

    public OperationDialogPresenter(SelectionHost view){
        this.view=view;
    }

    public void showOperationProgress(OperationTask task) {
        // Moves to the main thread before the callback changes selection state on the view, then
        // clears the selection of the item found through the task's model id.
        Observable.just(task).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OperationTask>() {
                    @Override
                    public void call(OperationTask operation) {
                        long id = operation.getSourceModelId();
                        if (id != operation.getTargetModelId()) {
                            view.findItemById(id).clearSelection();
                        } else {
                            view.findItemById(operation.getTargetModelId()).clearSelection();
                        }
                    }
                });
    }

    /**
     * Command 1 opens the dialog, and this method fixes its type to 1. showProgressDialogStep and
     * showDialogStep3 send the same command with types 2 and 3.
     */
    public void showProgressDialog(int taskId){
        showProgressDialogOfType(taskId, 1);
    }

    public void showProgressDialogOfType(int id, int type){
        Bundle args =new Bundle();
        args.putInt("progress_cmd", 1);
        args.putInt("dialog_type", type);
        view.bindItem(id, args);
    }

    public void showProgressCommand2(int id) {
        Bundle args =new Bundle();
        args.putInt("progress_cmd", 2);
        view.bindItem(id, args);
    }

    public void showProgressCommand3(int id) {
        Bundle args = new Bundle();
        args.putInt("progress_cmd", 3);
        view.bindItem(id, args);
    }

    public void delayedProgressDialog(int taskId){
        // After 500 ms, the dialog for this task gets command 3.
        Observable.just(taskId).delay(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer taskId) {
                showProgressCommand3(taskId);
            }
        });
    }

    public void delayedCancelDialog(int taskId){
        // Waits 1.5 s on the main thread, then resets the host's selection state with a null
        // argument. The task id only seeds the stream.
        Observable.just(taskId).delay(1500, TimeUnit.MILLISECONDS ,AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer i) {
                        view.getSelectionController().restoreState(null);
                    }
                });
    }

    /**
     * The checks run in order: empty, invalid, reserved. Only the first failure is reported,
     * through the listener. For "", the listener gets the text of R.string.gb and the method
     * returns false without calling FileUtils. A name that passes all three checks returns true
     * and reports nothing.
     */
    public boolean validateFileName(Context context, String newName, ItemActionListener listener) {
        boolean result = true;
        if(TextUtils.isEmpty(newName)){
            listener.onItemLongClicked(context.getString(R.string.gb));
            result = false;
        }else if(FileUtils.isInvalidName(newName)){
            listener.onItemLongClicked(context.getString(R.string.i7));
            result = false;
        }else if(FileUtils.isReservedName(newName)){
            listener.onItemLongClicked(context.getString(R.string.i8));
            result = false;
        }
        return result;
    }

    public void delayedRefresh(final int start, final int end){
        // Fires once after 3 s on the main thread and deselects the range from start to end. An
        // error in the chain is only printed, and nothing is retried.
        Observable.timer(3,  TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        view.getSelectionController().deselectRange(start, end);
                    }
                },new Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Slot 1 carries a message resource id plus a style in "msg_type". The three showMessageType
     * methods differ only in that style value.
     */
    public void showMessageType1(int msgId) {
        Bundle args =new Bundle();
        args.putInt("msg_content", msgId);
        args.putInt("msg_type", 1);
        view.updateItem(1, args);
    }

    public void showMessageType2(int msgId) {
        Bundle args =new Bundle();
        args.putInt("msg_content", msgId);
        args.putInt("msg_type", 2);
        view.updateItem(1, args);
    }

    public void showMessageType3(int msgId) {
        Bundle args =new Bundle();
        args.putInt("msg_content", msgId);
        args.putInt("msg_type", 3);
        view.updateItem(1, args);
    }

    /**
     * Unlike the other slot-4 calls, "msg_content" here holds the caller's type code rather than a
     * fixed one, and "file_name" holds the text to name in the message.
     */
    public void showErrorMessage(String messagePath, int type){
        Bundle args =new Bundle();
        args.putInt("msg_content", type);
        args.putString("file_name", messagePath);
        view.updateItem(4, args);
    }

    /**
     * Slot 4 with a fixed content code: 1 here, 7 for the cancelled hint and 8 for the copy hint.
     */
    public void showCompleteHint() {
        Bundle args =new Bundle();
        args.putInt("msg_content", 1);
        view.updateItem(4, args);
    }

    public void showCancelledHint(){
        Bundle args =new Bundle();
        args.putInt("msg_content", 7);
        view.updateItem(4, args);
    }

    public void showMessageOnly(int msgId) {
        Bundle args =new Bundle();
        args.putInt("msg_content", msgId);
        view.updateItem(2, args);
    }

    /**
     * Slot 3 is sent with an empty Bundle, so the host gets no arguments.
     */
    public void showStartHint(){
        Bundle args =new Bundle();
        view.updateItem(3, args);
    }

    public void showCopyHint(){
        Bundle args =new Bundle();
        args.putInt("msg_content", 8);
        view.updateItem(4, args);
    }

    /**
     * Walks the list from last to first and passes each entry to selectItem. A null list does
     * nothing, and entries that are not Integers throw ClassCastException.
     */
    public void removeSelectedItems(SelectionController controller, List items) {
        if(items != null){
            for(int i = items.size() - 1;i >= 0;--i){
                controller.selectItem((Integer) items.get(i));
            }
        }
    }

    public void showDialogStep3(int taskId) {
        Bundle args =new Bundle();
        args.putInt("progress_cmd", 1);
        args.putInt("dialog_type", 3);
        view.bindItem(taskId, args);
    }

    public void showProgressDialogStep(int taskId) {
        Bundle args =new Bundle();
        args.putInt("progress_cmd", 1);
        args.putInt("dialog_type", 2);
        view.bindItem(taskId, args);
    }
}
