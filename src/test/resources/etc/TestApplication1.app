org.galvirio.ccs.application.mainClass=org.galvirio.ccs.bootstrap.TestApplicationArguments
org.galvirio.ccs.application.description=Records its arguments
system.property.some.system.property=thisValue
system.option.Xrunjdwp=server=y,transport=dt_socket,address=4000,suspend=n
system.option.javaagent=/lsst/ccs/jolokia-jvm-1.6.0-agent.jar=port=777
