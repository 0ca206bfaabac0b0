window.contentPane = FR.createPane("${sessionID}", ${panel_config}, [], {pi: ${__pi__}, renderEl: "#content-container", zoom: false});
window._g = function() { return contentPane; };
window.has_msubmit = "${has_msubmit}" === "true";
window.msubmit = function() { ${msubmit_fun} };
