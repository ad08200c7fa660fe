// The web note editor: the page body is editable; the toolbar runs commands through mx_editor.execCommand,
// and the bridge (window.HtmlEditor) is told which styles are active where the cursor is.
var mx_editor = {
    stateCommands: ['bold', 'italic', 'underline', 'strikeThrough', 'insertUnorderedList', 'insertOrderedList',
        'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'],

    init: function () {
        document.body.setAttribute('contenteditable', 'true');
        document.addEventListener('selectionchange', mx_editor.reportState);
        document.body.addEventListener('focus', function () {
            window.HtmlEditor.showIME(true);
        });
        document.body.focus();
    },

    execCommand: function (command, value) {
        if (command === 'h1' || command === 'h2') {
            var current = document.queryCommandValue('formatBlock').toLowerCase();
            document.execCommand('formatBlock', false, current === command ? 'p' : command);
        } else {
            document.execCommand(command, false, value === undefined ? null : value);
        }
        mx_editor.reportState();
    },

    reportState: function () {
        var active = [];
        for (var i = 0; i < mx_editor.stateCommands.length; i++) {
            if (document.queryCommandState(mx_editor.stateCommands[i])) {
                active.push(mx_editor.stateCommands[i]);
            }
        }
        var block = document.queryCommandValue('formatBlock').toLowerCase();
        if (block === 'h1' || block === 'h2') {
            active.push(block);
        }
        var selection = window.getSelection();
        var position = selection && selection.rangeCount > 0 ? selection.getRangeAt(0).endOffset : 0;
        window.HtmlEditor.updateButtonStatus(active.join(','), position);
    }
};
