// Page side of BridgeWebView, injected into each page when it finishes loading.
// MNBridge.send(data, cb) calls the default handler, MNBridge.callHandler(name, data, cb) the
// plugin of that name; data is {"method": ..., "data": {...}}, cb gets the answer as a JSON string.
// MNBridge.registerHandler(fn) receives the native messages; MNBridge.params is the page's params.
(function () {
  if (window.MNBridge) return;
  var nativeBridge = window.MNBridgeNative, callbacks = {}, seq = 0, receiver = null;
  function call(handlerName, data, callback) {
    var id = '';
    if (callback) {
      id = 'cb_' + (++seq);
      callbacks[id] = callback;
    }
    nativeBridge.call(handlerName || '', typeof data === 'string' ? data : JSON.stringify(data), id);
  }
  window.MNBridge = {
    params: nativeBridge.getParams(),
    send: function (data, callback) { call('', data, callback); },
    callHandler: function (handlerName, data, callback) { call(handlerName, data, callback); },
    registerHandler: function (handler) { receiver = handler; },
    _callback: function (id, result) {
      var callback = callbacks[id];
      delete callbacks[id];
      if (callback) callback(result);
    },
    _receive: function (message) { if (receiver) receiver(message); }
  };
  document.dispatchEvent(new Event('MNBridgeReady'));
})();
