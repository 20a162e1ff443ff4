// The callbacks that the Android side calls through evaluateJavascript; each logs what it gets.
var CTJSfromAndroidAPI = {
    onUpdatePurchaseUser: function (purchases) { console.log("onUpdatePurchaseUser", purchases); },
    onGetItemsMarket: function (code, items) { console.log("onGetItemsMarket", code, items); },
    onResultSendPay: function (code, purchases) { console.log("onResultSendPay", code, purchases); },
    onResultSetPayUser: function (code) { console.log("onResultSetPayUser", code); },
    onSoftKeyboard: function (shown) { console.log("onSoftKeyboard", shown); }
};
