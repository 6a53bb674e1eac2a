/*
 * Declares two callbacks, logOperation and cancel, neither taking arguments.
 */
package obbetra.filexpert.view.operation.item;

// 操作监听接口
public interface OperationListener {
  void logOperation();

  void cancel();
}
