<?xml version="1.0" encoding="UTF-8"?>
<Form>
 <Widget class="com.fr.form.ui.Button">
  <WidgetName name="login"/>
  <Text>Login</Text>
 </Widget>
</Form>
