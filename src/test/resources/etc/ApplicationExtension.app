org.galvirio.ccs.application.extends=TestApplication1
org.galvirio.ccs.application.mainClass=org.galvirio.ccs.bootstrap.Application2MainClass
org.galvirio.ccs.application.description=Application2 Main Class 
