/*
 * Defines the client and server bindings for TelemetryGrpcService, whose single unary method
 * pushMessages takes a MessageRequest and returns Empty. One lazily built MethodDescriptor, shared
 * by every stub and by the server binding, carries the full method name and the protobuf
 * marshallers. Three client stubs send calls through it in async, blocking and future style, while
 * bindService routes incoming calls through MethodHandlers to an AsyncService. Descriptor
 * suppliers attach the proto schema to the method and service descriptors.
 */
package ai.ixnevio.common.telemetry.route;

/**
 * <pre>
 * The service definition for publishing messages.
 * </pre>
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class TelemetryGrpcServiceGrpc {

  /**
   * Only static members and nested types are used; the private constructor prevents instances.
   */
  private TelemetryGrpcServiceGrpc() {}

  /**
   * Client and server must agree on this name, because it forms the first part of the full method
   * name TelemetryGrpcService/pushMessages.
   */
  public static final java.lang.String SERVICE_NAME = "TelemetryGrpcService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ai.ixnevio.common.telemetry.model.MessageRequest,
      com.google.protobuf.Empty> getPushMessagesMethod;

  /**
   * Builds the descriptor on first use with double-checked locking: the unlocked read of the
   * volatile field serves the common case, and the read under the lock makes sure only one
   * descriptor is ever stored.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "pushMessages",
      requestType = ai.ixnevio.common.telemetry.model.MessageRequest.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<ai.ixnevio.common.telemetry.model.MessageRequest,
      com.google.protobuf.Empty> getPushMessagesMethod() {
    io.grpc.MethodDescriptor<ai.ixnevio.common.telemetry.model.MessageRequest, com.google.protobuf.Empty> getPushMessagesMethod;
    if ((getPushMessagesMethod = TelemetryGrpcServiceGrpc.getPushMessagesMethod) == null) {
      synchronized (TelemetryGrpcServiceGrpc.class) {
        // Read again under the lock, since another thread may have stored the descriptor while
        // this one waited.
        if ((getPushMessagesMethod = TelemetryGrpcServiceGrpc.getPushMessagesMethod) == null) {
          // UNARY means one request and one response; the ProtoUtils marshallers serialize each
          // message with protobuf and use the default instances to parse incoming bytes into the
          // right type.
          TelemetryGrpcServiceGrpc.getPushMessagesMethod = getPushMessagesMethod =
              io.grpc.MethodDescriptor.<ai.ixnevio.common.telemetry.model.MessageRequest, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "pushMessages"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  ai.ixnevio.common.telemetry.model.MessageRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new TelemetryGrpcServiceMethodDescriptorSupplier("pushMessages"))
              .build();
        }
      }
    }
    return getPushMessagesMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TelemetryGrpcServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create this stub type through its private constructor, and the
    // new stub starts with default call options.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceStub>() {
        @java.lang.Override
        public TelemetryGrpcServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryGrpcServiceStub(channel, callOptions);
        }
      };
    return TelemetryGrpcServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TelemetryGrpcServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, giving a stub whose calls block the calling thread.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceBlockingStub>() {
        @java.lang.Override
        public TelemetryGrpcServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryGrpcServiceBlockingStub(channel, callOptions);
        }
      };
    return TelemetryGrpcServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TelemetryGrpcServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same pattern again, giving a stub whose calls return a ListenableFuture instead of taking an
    // observer.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryGrpcServiceFutureStub>() {
        @java.lang.Override
        public TelemetryGrpcServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryGrpcServiceFutureStub(channel, callOptions);
        }
      };
    return TelemetryGrpcServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * The service definition for publishing messages.
   * </pre>
   */
  public interface AsyncService {

    /**
     * <pre>
     * Publishes a batch of messages.
     * </pre>
     */
    default void pushMessages(ai.ixnevio.common.telemetry.model.MessageRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // A server class that does not override this replies to each call with status UNIMPLEMENTED.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getPushMessagesMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service TelemetryGrpcService.
   * <pre>
   * The service definition for publishing messages.
   * </pre>
   */
  public static abstract class TelemetryGrpcServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final so every subclass registers through the shared bindService and its handler table.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return TelemetryGrpcServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service TelemetryGrpcService.
   * <pre>
   * The service definition for publishing messages.
   * </pre>
   */
  public static final class TelemetryGrpcServiceStub
      extends io.grpc.stub.AbstractAsyncStub<TelemetryGrpcServiceStub> {
    private TelemetryGrpcServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build to make a copy with changed call options, so the copy keeps the
     * same channel.
     */
    @java.lang.Override
    protected TelemetryGrpcServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryGrpcServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Publishes a batch of messages.
     * </pre>
     */
    public void pushMessages(ai.ixnevio.common.telemetry.model.MessageRequest request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // Starts the call and returns at once; the response or error arrives later through
      // responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getPushMessagesMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service TelemetryGrpcService.
   * <pre>
   * The service definition for publishing messages.
   * </pre>
   */
  public static final class TelemetryGrpcServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<TelemetryGrpcServiceBlockingStub> {
    private TelemetryGrpcServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TelemetryGrpcServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryGrpcServiceBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * Publishes a batch of messages.
     * </pre>
     */
    public com.google.protobuf.Empty pushMessages(ai.ixnevio.common.telemetry.model.MessageRequest request) {
      // Waits for the single response; a failed call is thrown as StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getPushMessagesMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service TelemetryGrpcService.
   * <pre>
   * The service definition for publishing messages.
   * </pre>
   */
  public static final class TelemetryGrpcServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<TelemetryGrpcServiceFutureStub> {
    private TelemetryGrpcServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TelemetryGrpcServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryGrpcServiceFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * Publishes a batch of messages.
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> pushMessages(
        ai.ixnevio.common.telemetry.model.MessageRequest request) {
      // The future completes with the response, or fails with the status of the call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getPushMessagesMethod(), getCallOptions()), request);
    }
  }

  /**
   * Index MethodHandlers uses to pick the service method; pushMessages is the only method, so it
   * is 0.
   */
  private static final int METHODID_PUSH_MESSAGES = 0;

  /**
   * One handler class covers every method kind; only the unary invoke is reachable here, because
   * bindService registers it through asyncUnaryCall alone.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Dispatches on the id fixed at construction; the casts hold because bindService pairs this
      // id with the pushMessages descriptor and its request and response types.
      switch (methodId) {
        case METHODID_PUSH_MESSAGES:
          serviceImpl.pushMessages((ai.ixnevio.common.telemetry.model.MessageRequest) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        default:
          // Reached only if a handler is built with an id that has no method, which bindService
          // never does.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The streaming entry point always throws, as the service defines no client-streaming or
      // bidirectional method.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs the pushMessages descriptor with a unary handler that forwards to the given service; a
   * service that does not implement the method falls back to the default UNIMPLEMENTED reply of
   * AsyncService.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getPushMessagesMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              ai.ixnevio.common.telemetry.model.MessageRequest,
              com.google.protobuf.Empty>(
                service, METHODID_PUSH_MESSAGES)))
        .build();
  }

  /**
   * Supplies the proto file and service descriptors that are attached as schema descriptors, so
   * tools inspecting a server can read the service schema.
   */
  private static abstract class TelemetryGrpcServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    TelemetryGrpcServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      // RouteMessageProtos holds the descriptor of the proto file that declares this service.
      return RouteMessageProtos.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Looked up by name; findServiceByName returns null if the file declares no service by that
      // name.
      return getFileDescriptor().findServiceByName("TelemetryGrpcService");
    }
  }

  private static final class TelemetryGrpcServiceFileDescriptorSupplier
      extends TelemetryGrpcServiceBaseDescriptorSupplier {
    /**
     * Attached to the ServiceDescriptor; it adds nothing beyond the base lookups.
     */
    TelemetryGrpcServiceFileDescriptorSupplier() {}
  }

  private static final class TelemetryGrpcServiceMethodDescriptorSupplier
      extends TelemetryGrpcServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * One supplier is attached to each MethodDescriptor, and this name selects its method within
     * the service.
     */
    private final java.lang.String methodName;

    TelemetryGrpcServiceMethodDescriptorSupplier(java.lang.String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Resolved through the service descriptor on each call; nothing is cached here.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Built lazily by getServiceDescriptor; volatile so any thread reading it outside the lock sees
   * a fully built value.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Same double-checked pattern as getPushMessagesMethod; the result lists pushMessages as its
   * only method and reuses that shared descriptor.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Copying the volatile field into a local means the fast path reads it only once.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (TelemetryGrpcServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new TelemetryGrpcServiceFileDescriptorSupplier())
              .addMethod(getPushMessagesMethod())
              .build();
        }
      }
    }
    return result;
  }
}
