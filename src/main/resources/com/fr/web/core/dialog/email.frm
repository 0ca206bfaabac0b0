<?xml version="1.0" encoding="UTF-8"?>
<Form>
 <Widget class="com.fr.form.ui.Button">
  <WidgetName name="send"/>
  <Text>Send</Text>
 </Widget>
 <Widget class="com.fr.form.ui.Button">
  <WidgetName name="cancel"/>
  <Text>Cancel</Text>
 </Widget>
</Form>
