window.contentPane = FR.createPane("${sessionID}", ${panel_config}, [], {pi: ${__pi__}, renderEl: "#content-container", zoom: true});
window._g = function() { return contentPane; };
