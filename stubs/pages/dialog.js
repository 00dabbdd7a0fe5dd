/*
 * Stands in for the controller's own dialog pages: helpers shared by the plain pages in this folder.
 * DialogFactory loads <page>?...&param=<URL-encoded parameter JSON><dialog params>&lang=xx, where the
 * dialog params read "key:value,key:value" (e.g. i:5,AppIndex:2,Name:Pump) and Name comes last.
 * The page talks to the controller through /fcgi/streamer.fcgi and to the program through window.GP.
 */

function urlParam(theName) {
    var aMatch = new RegExp('[?&]' + theName + '=([^&]*)').exec(location.search);
    return aMatch ? aMatch[1] : '';
}

function decodeText(theText) {
    try {
        return decodeURIComponent(theText);
    } catch (e) {
        return theText;
    }
}

/** {json: the node's parameter object, or {}; params: the dialog params as an object}. */
function dialogParams() {
    var aRaw = urlParam('param'), aJson = {}, aParams = {}, aKey = null;
    if (aRaw.indexOf('%7B') == 0) {
        var aColon = aRaw.indexOf(':');
        var anEnd = aRaw.lastIndexOf('%7D', aColon < 0 ? aRaw.length : aColon) + 3;
        aJson = JSON.parse(decodeText(aRaw.substring(0, anEnd).replace(/\+/g, ' ')));
        aRaw = aRaw.substring(anEnd);
    }
    decodeText(aRaw).split(',').forEach(function (thePart) {
        var aMatch = /^(\w+):(.*)$/.exec(thePart);
        if (aMatch && aKey != 'Name') {
            aKey = aMatch[1];
            aParams[aKey] = aMatch[2];
        } else if (aKey) {
            aParams[aKey] += ',' + thePart;
        }
    });
    return {json: aJson, params: aParams};
}

/** Sends a query or putpar string and returns the parsed reply; an HTTP error becomes ERRORMSG. */
function pb(theKind, theText) {
    var anXhr = new XMLHttpRequest();
    anXhr.open('GET', '/fcgi/streamer.fcgi?' + theKind + '=' + encodeURIComponent(theText), false);
    anXhr.send();
    return anXhr.status == 200 ? JSON.parse(anXhr.responseText) : {ERRORMSG: 'HTTP ' + anXhr.status + ' ' + anXhr.statusText};
}

/** The records of TYPE{...}, or [] when the reply has none. */
function records(theQuery) {
    return pb('query', theQuery)[theQuery.substring(0, theQuery.indexOf('{'))] || [];
}

var CODES = {1: 'Permission denied', 2: 'Illegal value', 4: 'No resource', 5: 'Illegal index', 6: 'Syntax error',
        10: 'Unknown command', 11: 'Unable to run', 14: 'File not found', 20: 'Identifier exist', 25: 'In use delete denied'};

/** An error text for a putpar reply, or '' when every command answered Code 0. */
function replyError(theReply) {
    if (theReply.ERRORMSG) {
        return theReply.ERRORMSG;
    }
    var aBad = (theReply.RESULT || []).filter(function (r) { return r.Code; });
    return aBad.length ? (CODES[aBad[0].Code] || 'Code ' + aBad[0].Code) : '';
}

function quote(theValue) {
    return '"' + String(theValue).replace(/\\/g, '\\\\').replace(/"/g, '\\"') + '"';
}

function finish(theAction, theResult, theData) {
    window.GP.finished(theAction, theResult, theData, true);
}

function cancel() {
    window.GP.canceled();
}

/** Titles and sizes the dialog once the program has set window.GP. */
function fitDialog(theTitle) {
    if (!window.GP) {
        setTimeout(function () { fitDialog(theTitle); }, 50);
        return;
    }
    window.GP.setTitle(theTitle);
    window.GP.setSize(Math.max(380, document.body.scrollWidth + 40), document.body.scrollHeight + 80);
}
